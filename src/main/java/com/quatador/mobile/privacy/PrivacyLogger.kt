/*
 * Stores whether the app is debuggable, as PrivacyUtils reports it, and offers a static debug log
 * call that emits nothing.
 */
package com.quatador.mobile.privacy

import android.content.Context
import kotlin.jvm.JvmStatic

object PrivacyLogger {
    private var debugEnabled = false

    @JvmStatic
    fun initDebugFlag(context: Context) {
        debugEnabled = context?.applicationInfo != null && PrivacyUtils.isDebuggable(context)
    }

    @JvmStatic
    fun d(tag: String, message: String) {
        // No output is produced.
    }
}
