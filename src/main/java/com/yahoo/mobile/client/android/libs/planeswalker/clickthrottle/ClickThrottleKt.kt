/*
 * Gives each view one ClickThrottle, cached in its tag, so repeated throttle calls share state;
 * the configured factory builds it on first access.
 */
@file:JvmName("ClickThrottleKt")

package com.yahoo.mobile.client.android.libs.planeswalker.clickthrottle

import android.view.View

private val throttleTagKey = R.id.clickthrottle_data

val View.throttle: ClickThrottle get() {
    return (getTag(throttleTagKey) as? ClickThrottle) ?:
            ClickThrottleConfiguration.factory.createClickThrottle(this).apply { setTag(throttleTagKey, this) }
}
