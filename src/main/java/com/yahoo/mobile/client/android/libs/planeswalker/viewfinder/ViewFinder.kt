package com.yahoo.mobile.client.android.libs.planeswalker.viewfinder

import kotlin.reflect.KProperty

/**
 * Property delegate that caches the initializer's result until clearViewReference resets it. A
 * null result is not cached, so the initializer runs again on every read.
 */
open class ViewFinder<T>(private val initializer: () -> T) {

    private var cachedValue: T? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = cachedValue
            ?: initializer().also { cachedValue = it }

    fun clearViewReference() {
        cachedValue = null
    }
}
