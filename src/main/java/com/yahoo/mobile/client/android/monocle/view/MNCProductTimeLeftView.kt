/*
 * Displays a remaining-time label whose text and color come from DateTimeUtils.getTimeLeft, and
 * resumes or halts the inherited countdown when the enabled state changes. Each tick from
 * MNCTimerView passes through tickListener into updateRemainTime, which also records the value so
 * that setEnabled(true) can restart from it.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.monocle.util.DateTimeUtils

import kotlin.jvm.JvmOverloads

/**
 * A Text View that shows relative time
 */
class MNCProductTimeLeftView
@JvmOverloads constructor(
        context: Context,
        attr: AttributeSet? = null,
        defStyle: Int = 0
) : MNCTimerView(context, attr, defStyle) {

    /**
     * Last remaining time, used to restart the countdown when enabled
     */
    private var lastRemainTime: Long = 0

    // Attached only while the view is enabled and time is left.
    private val tickListener = object : OnTimeTickingListener {
        override fun onRemainTimeChanged(remainTime: Long) {
            updateRemainTime(remainTime)
        }
    }

    private fun updateRemainTime(timeInMillis: Long) {
        val timeLeft = DateTimeUtils.getTimeLeft(timeInMillis)
        val color = color(timeLeft.colorRes)
        text = timeLeft.relativeTime
        setTextColor(color)
        visibility = View.VISIBLE
        lastRemainTime = timeInMillis
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // A remaining time of zero or less, such as 0 after expiry, stops the countdown even when
        // enabling.
        if (!enabled || lastRemainTime <= 0) {
            stopCountDown()
            setOnTimeTickingListener(null)
        } else {
            setOnTimeTickingListener(tickListener)
            startCountDown(lastRemainTime)
        }
    }

    // Shows the value at once without starting a countdown; setEnabled(true) does that.
    fun setRemainTime(timeInMillis: Long) {
        lastRemainTime = timeInMillis
        updateRemainTime(timeInMillis)
    }

}
