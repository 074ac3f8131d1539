/*
 * Receives an ACookieData holding A1 and A3 cookie strings through its single callback.
 */
package com.evnolin.mobile.acookieprovider

interface ACookieChangeObserver {
    fun onACookieChange(cookieData: ACookieData)
}
