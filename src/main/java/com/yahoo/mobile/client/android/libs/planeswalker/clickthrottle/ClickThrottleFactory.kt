/*
 * Builds the throttle that View.throttle stores on a view lacking one.
 */
package com.yahoo.mobile.client.android.libs.planeswalker.clickthrottle

import android.view.View

interface ClickThrottleFactory {
    fun createClickThrottle(view: View): ClickThrottle
}
