/*
 * Resettable state shared between queues; clear restores starting values.
 */
package com.yahoo.mobile.client.android.monocle.ads

interface AdsQueueSession {
    fun clear()
}
