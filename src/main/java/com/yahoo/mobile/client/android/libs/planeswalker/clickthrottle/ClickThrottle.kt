/*
 * Throttles clicks on one view: an accepted click disables the throttle and posts a runnable on
 * the view's handler that re-enables it after turnOffInterval milliseconds; clicks arriving while
 * disabled are dropped. turnOn and turnOnLater remove the pending runnable first, so only one
 * re-enable stays scheduled.
 */
package com.yahoo.mobile.client.android.libs.planeswalker.clickthrottle

import android.view.View

class ClickThrottle constructor(private val view: View) {

    private var enabled = true

    var turnOffInterval: Long = 500 // milli-second

    val isTurnOn: Boolean
        get() = enabled

    fun turnOff() {
        enabled = false
    }

    fun turnOn() {
        cancelScheduledTurnOn()

        enabled = true
    }

    fun turnOnLater(delay: Long) {
        cancelScheduledTurnOn()

        view.handler.postDelayed(turnOnRunnable, delay)
    }

    private val turnOnRunnable = Runnable {
        turnOn()
    }

    private fun cancelScheduledTurnOn() {
        view.handler?.run {
            removeCallbacks(turnOnRunnable)
        }
    }

    fun setOnClickListener(listener: View.OnClickListener) {
        setOnClickListener { view -> listener.onClick(view) }
    }

    fun setOnClickListener(listener: (View) -> Unit) {
        view.setOnClickListener { view ->
            if (isTurnOn) {
                turnOff()
                turnOnLater(turnOffInterval)
                listener.invoke(view)
            }
        }
    }
}
