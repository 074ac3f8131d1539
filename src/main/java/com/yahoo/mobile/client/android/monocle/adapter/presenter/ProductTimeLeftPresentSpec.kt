/*
 * Holds whether time left shows, countdown state, and remaining milliseconds.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

data class ProductTimeLeftPresentSpec(val showTimeLeft: Boolean = false, val enableCountDown: Boolean = false, val remainTime: Long = 0L)
