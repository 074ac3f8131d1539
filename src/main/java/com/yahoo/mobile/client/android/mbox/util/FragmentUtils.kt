/*
 * Treats a fragment as usable only while it has a host activity.
 */
package com.yahoo.mobile.client.android.mbox.util

import androidx.fragment.app.Fragment

internal fun Fragment.isValid() = activity != null
