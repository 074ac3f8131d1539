/*
 * Creates a fresh ClickThrottle for every view it is given.
 */
package com.yahoo.mobile.client.android.libs.planeswalker.clickthrottle

import android.view.View

class DefaultClickThrottleFactory : ClickThrottleFactory {
    override fun createClickThrottle(view: View) = ClickThrottle(view)
}
