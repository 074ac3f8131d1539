/*
 * Global holder for the factory View.throttle uses; reassign to customize throttles.
 */
package com.yahoo.mobile.client.android.libs.planeswalker.clickthrottle

object ClickThrottleConfiguration {
    var factory: ClickThrottleFactory = DefaultClickThrottleFactory()
}
