/*
 * Stores whether the app is debuggable, read from the application info flags, and offers a debug
 * log call that emits nothing.
 */
package com.evnolin.mobile.acookieprovider

import android.content.Context
import android.content.pm.ApplicationInfo

internal object ACPLog {

    private var debugEnabled = false

    fun initDebugFlag(context: Context) {
        debugEnabled = context.applicationInfo != null && context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    fun d(tag: String, message: String) {
        // No output is produced.
    }
}
