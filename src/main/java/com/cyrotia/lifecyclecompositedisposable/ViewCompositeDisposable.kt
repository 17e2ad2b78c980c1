/*
 * Disposes a CompositeDisposable of RxJava subscriptions when its View detaches from the window.
 * The detach listener is registered at construction only if the view is attached at that point,
 * and dispose unregisters it before disposing the composite.
 */
package com.cyrotia.lifecyclecompositedisposable

import android.util.Log
import android.view.View
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableContainer

class ViewCompositeDisposable(
    private val view: View,
    private val composite: CompositeDisposable = CompositeDisposable()
) : Disposable by composite, DisposableContainer by composite, View.OnAttachStateChangeListener {
    var tag: String = this::class.java.simpleName

    init {
        when {
            // If the view is not attached yet, no listener is added, so only an explicit dispose
            // call releases the subscriptions.
            view.isAttachedToWindow || view.windowToken != null -> view.addOnAttachStateChangeListener(this)
            else -> Log.e(tag, "$view is not attached")
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        // ignore
    }

    override fun onViewDetachedFromWindow(v: View) {
        dispose()
    }

    val size: Int get() = composite.size()

    fun addAll(vararg disposables: Disposable): Boolean = composite.addAll(*disposables)

    fun clear() {
        composite.clear()
    }

    override fun dispose() {
        view.removeOnAttachStateChangeListener(this)
        composite.dispose()
    }
}
