package com.yahoo.mobile.client.android.libs.planeswalker.core

import android.content.Context
import java.lang.ref.WeakReference

object ContextRegistry {

    @JvmStatic
    val applicationContext: Context
        get() = mockApplicationContext?.get() ?: applicationContextRef?.get()
            ?: throw IllegalStateException("applicationContext is null, did you forget setup on Application.onCreate()? document: https://docs.example/wiki/ContextRegistry")

    var applicationContextRef: WeakReference<Context>? = null

    /*
    mock value, takes precedence over applicationContextRef
     */
    var mockApplicationContext: WeakReference<Context>? = null

}
