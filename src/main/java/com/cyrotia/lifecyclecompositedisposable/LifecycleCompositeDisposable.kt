package com.cyrotia.lifecyclecompositedisposable

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableContainer

/**
 * [LifecycleCompositeDisposable] is a [CompositeDisposable] wrapper that allows subscriptions tied to the Android lifecycle.
 * It does this by instantiating it with a [Lifecycle] and on [Lifecycle.Event] will dispose all subscriptions added.
 * You can manage your subscriptions with this [LifecycleCompositeDisposable] delegate methods.
 *
 * @usage Use this to tie disposables to an [LifecycleOwner]'s life.
 */
class LifecycleCompositeDisposable(
    private val lifecycle: Lifecycle,
    private val disposeOnEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY,
    private val composite: CompositeDisposable = CompositeDisposable()
) : Disposable by composite, DisposableContainer by composite, LifecycleEventObserver {
    var tag: String = this::class.java.simpleName

    init {
        // DESTROYED is the only state below INITIALIZED, so only an already destroyed lifecycle is
        // refused, and its disposables are then never disposed automatically.
        if (lifecycle.currentState >= Lifecycle.State.INITIALIZED) lifecycle.addObserver(this)
        else Log.e(tag, "Cannot observe $lifecycle because it is not Lifecycle.State.INITIALIZED.")
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (disposeOnEvent == event) dispose()
    }

    val size: Int get() = composite.size()

    fun addAll(vararg disposables: Disposable): Boolean = composite.addAll(*disposables)

    /**
     * This disposes the current items but keeps the container and the observer usable.
     */
    fun clear() {
        composite.clear()
    }

    override fun dispose() {
        // The observer is removed first so no later event reaches this instance; once disposed,
        // anything added is disposed at once.
        lifecycle.removeObserver(this)
        composite.dispose()
    }
}
