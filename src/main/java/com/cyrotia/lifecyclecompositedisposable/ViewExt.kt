/*
 * Defers building this view's ViewCompositeDisposable, and its attachment check, until first
 * access.
 */
package com.cyrotia.lifecyclecompositedisposable

import android.view.View

fun View.viewDisposables(): Lazy<ViewCompositeDisposable> = lazy { ViewCompositeDisposable(this) }
