package com.yahoo.mobile.client.android.monocle.util

import android.content.Context
import android.content.SharedPreferences

import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry

/**
 * Preference helpers used by PreferenceUtils and its property delegates.
 */

/**
 * Get a specific SharedPreference according to the name.
 */
internal fun getPreferences(name: String): SharedPreferences = ContextRegistry.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)
