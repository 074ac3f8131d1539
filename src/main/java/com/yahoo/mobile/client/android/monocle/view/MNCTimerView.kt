/*
 * A text view that counts down a remaining time in milliseconds, tells a listener the remaining
 * time about once a second, and reports 0 when done. startCountDown launches a coroutine that
 * measures against elapsedRealtime, so reported values follow real elapsed time even if the delays
 * drift. Detaching cancels the coroutine, and reattaching restarts it from the last reported
 * remainTime, so time spent detached is not counted.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class MNCTimerView @JvmOverloads constructor(
        context: Context,
        attr: AttributeSet? = null,
        defStyle: Int = 0
) : MNCAutoHideTextView(context, attr, defStyle) {

    /**
     * Holds the last value passed to the listener; 0 means finished or never started.
     */
    private var remainTime = 0L
    private var tickingListener: OnTimeTickingListener? = null
    private var countDownJob: Job? = null
    private val scope = CoroutineScope(Dispatchers.Main)

    private fun onTimerTick(time: Long) {
        remainTime = time
        tickingListener?.onRemainTimeChanged(time)
    }

    private fun cancelCountDown() {
        countDownJob?.cancel()
        countDownJob = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (remainTime > 0) {
            startCountDown(remainTime)
        }
    }

    override fun onDetachedFromWindow() {
        cancelCountDown()
        super.onDetachedFromWindow()
    }

    fun setOnTimeTickingListener(listener: OnTimeTickingListener?) {
        this.tickingListener = listener
    }

    fun startCountDown(timeInMillis: Long) {
        remainTime = timeInMillis
        countDownJob?.cancel()
        // A zero or negative time reports 0 at once without launching anything.
        if (timeInMillis <= 0) {
            finishCountDown()
            return
        }

        val delayDuration = 1000L
        countDownJob = scope.launch(context = Dispatchers.IO + Job()) {
            val endTime = SystemClock.elapsedRealtime() + timeInMillis // Calculated from app boot, to avoid being affected by system time.
            // The first tick comes after one second; the starting value itself is not reported.
            delay(delayDuration)
            do {
                // Starting from 3500, the ticks report about 2500, 1500 and 500, then the next
                // remain is negative, which breaks the loop and reports 0.
                val remain = endTime - SystemClock.elapsedRealtime()
                if (remain > 0) {
                    // Listener updates run on the main dispatcher.
                    withContext(Dispatchers.Main) {
                        onTimerTick(remain)
                    }
                }

                if (remain <= 0) {
                    break
                }

                delay(delayDuration)
            } while (true)
            withContext(Dispatchers.Main) {
                finishCountDown()
            }
        }
    }

    fun stopCountDown() {
        cancelCountDown()
        // remainTime is kept, so a later reattach restarts the countdown with no listener.
        tickingListener = null
    }

    @JvmSynthetic
    internal fun finishCountDown() {
        remainTime = 0L
        tickingListener?.onRemainTimeChanged(0L)
    }

    public interface OnTimeTickingListener {
        fun onRemainTimeChanged(remainTime: Long)
    }

    companion object
}
