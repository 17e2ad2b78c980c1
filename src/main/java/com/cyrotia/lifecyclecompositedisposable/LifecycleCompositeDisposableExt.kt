/*
 * Adds Kotlin shorthand for putting a Disposable into any DisposableContainer, either with += or
 * with a chained addTo call.
 */
package com.cyrotia.lifecyclecompositedisposable

import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableContainer

operator fun DisposableContainer.plusAssign(disposable: Disposable) {
    add(disposable)
}

fun Disposable.addTo(container: DisposableContainer): Disposable {
    container.add(this)
    return this
}
