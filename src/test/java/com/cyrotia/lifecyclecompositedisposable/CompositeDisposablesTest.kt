/*
 * Robolectric tests check that LifecycleCompositeDisposable disposes its contents on a chosen
 * lifecycle event, with ON_DESTROY as the default. They also check that ViewCompositeDisposable
 * disposes its contents when its view is detached. Both containers go through the shared
 * checkContainer helper, which walks the DisposableContainer contract step by step. Every test
 * gets a fresh lifecycle, activity and view from field initializers, so no state carries over
 * between tests.
 */
package com.cyrotia.lifecyclecompositedisposable

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle.Event.*
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.internal.disposables.DisposableContainer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * A minimal owner whose registry starts out INITIALIZED, and the tests move it forward by hand
 * with handleLifecycleEvent.
 */
class Owner : LifecycleOwner {
    override val lifecycle = LifecycleRegistry(this)
}

/** Takes [container] through add, addAll, remove, delete, size, clear and dispose. */
fun checkContainer(container: Disposable, size: () -> Int, addAll: (Disposable, Disposable) -> Boolean, clear: () -> Unit) {
    container as DisposableContainer
    // List supplies component1 to component5, so five fresh empty disposables can be destructured
    // here.
    val (a, b, c, d, e) = List(5) { Disposables.empty() }
    assertTrue(container.add(a) && addAll(b, c))
    // Remove disposes the item it takes out, but delete only detaches it, so b stays live and c is
    // the only member left.
    assertTrue(container.remove(a) && a.isDisposed && container.delete(b) && !b.isDisposed)
    assertEquals(1, size())
    clear()
    // Clear disposes the current members but keeps the container open, so it still accepts d.
    assertTrue(c.isDisposed && !container.isDisposed && container.add(d))
    assertEquals(1, size())
    container.dispose()
    // Once the container is disposed, add refuses new items and disposes them at once.
    assertTrue(d.isDisposed && !container.add(e) && e.isDisposed)
}

@RunWith(RobolectricTestRunner::class)
class LifecycleCompositeDisposableTest {
    private val lifecycle = Owner().lifecycle

    @Test
    fun disposesOnDestroyOnly() {
        listOf(ON_CREATE, ON_START, ON_RESUME).forEach(lifecycle::handleLifecycleEvent)
        val d = Disposables.empty()
        // No event is passed here, so the default applies, and the ON_PAUSE and ON_STOP events
        // that follow must not dispose d.
        LifecycleCompositeDisposable(lifecycle).plusAssign(d)
        listOf(ON_PAUSE, ON_STOP).forEach(lifecycle::handleLifecycleEvent)
        assertFalse(d.isDisposed)
        lifecycle.handleLifecycleEvent(ON_DESTROY)
        assertTrue(d.isDisposed)
    }

    @Test
    fun chosenEventDisposes() {
        val d = Disposables.empty()
        // The item given to addTo is also what it returns, so a call can be chained onto a fresh
        // disposable.
        assertSame(d, d.addTo(LifecycleCompositeDisposable(lifecycle, ON_STOP)))
        listOf(ON_CREATE, ON_START, ON_RESUME, ON_PAUSE).forEach(lifecycle::handleLifecycleEvent)
        assertFalse(d.isDisposed)
        lifecycle.handleLifecycleEvent(ON_STOP)
        assertTrue(d.isDisposed)
    }

    @Test
    fun containerByHand() {
        val disposables = LifecycleCompositeDisposable(lifecycle)
        checkContainer(disposables, { disposables.size }, disposables::addAll, disposables::clear)
        assertEquals(0, lifecycle.observerCount) // dispose stops observing
    }

    @Test
    fun destroyedLifecycleIsNotObserved() {
        // The lifecycle is already DESTROYED before construction, so it must get no observer, and
        // one error must be logged under the class's tag.
        listOf(ON_CREATE, ON_DESTROY).forEach(lifecycle::handleLifecycleEvent)
        LifecycleCompositeDisposable(lifecycle)
        assertEquals(0, lifecycle.observerCount)
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("LifecycleCompositeDisposable").single().type)
    }
}

@RunWith(RobolectricTestRunner::class)
class ViewCompositeDisposableTest {
    /**
     * Setup takes the activity to resumed, so the FrameLayout set as its content is attached and
     * addView attaches the view.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val parent = FrameLayout(activity).also(activity::setContentView)
    private val view = View(activity)

    @Test
    fun detachDisposesAndReattachDoesNotRevive() {
        parent.addView(view)
        val disposables = ViewCompositeDisposable(view)
        val d = Disposables.empty().addTo(disposables)
        parent.removeView(view)
        assertTrue(d.isDisposed)
        parent.addView(view)
        // Reattaching the view leaves the container disposed; it does not come back to life.
        assertTrue(disposables.isDisposed)
    }

    @Test
    fun viewDisposablesAreBuiltOnFirstAccess() {
        val disposables by view.viewDisposables()
        parent.addView(view)
        val d = Disposables.empty()
        disposables += d
        parent.removeView(view)
        assertTrue(d.isDisposed)
    }

    @Test
    fun containerByHand() {
        parent.addView(view)
        val disposables = ViewCompositeDisposable(view)
        checkContainer(disposables, { disposables.size }, disposables::addAll, disposables::clear)
    }

    @Test
    fun unattachedViewGetsNoListener() {
        // The view is not attached yet when the container is built, so later attach and detach
        // cycles never dispose d.
        val disposables = ViewCompositeDisposable(view)
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("ViewCompositeDisposable").single().type)
        val d = Disposables.empty().addTo(disposables)
        parent.addView(view)
        parent.removeView(view)
        assertFalse(d.isDisposed)
    }
}
