/*
 * Holds the application Context behind weak references so library code can reach it statically. A
 * mock reference, when set and still alive, wins over the real one.
 */
package com.yahoo.mobile.client.android.libs.planeswalker.core

import android.content.Context
import java.lang.ref.WeakReference

object ContextRegistry {

    /**
     * Falls back to the real reference when the mock is unset or already collected, and throws if
     * neither yields a context.
     */
    @JvmStatic
    fun getApplicationContext(): Context = mockApplicationContext?.get() ?: applicationContextRef?.get()
            ?: throw IllegalStateException("applicationContext is null, did you forget setup on Application.onCreate()? document: https://docs.example/wiki/ContextRegistry")

    /**
     * The property form of [getApplicationContext], which callers also read.
     */
    val applicationContext: Context
        @JvmName("applicationContext") get() = getApplicationContext()

    var applicationContextRef: WeakReference<Context>? = null
        @JvmName("applicationContextRef") set

    fun setApplicationContextRef(applicationContextRef: WeakReference<Context>?) {
        this.applicationContextRef = applicationContextRef
    }

    /*
    mock value, takes precedence over applicationContextRef
     */
    var mockApplicationContext: WeakReference<Context>? = null

}
