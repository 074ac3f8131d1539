/*
 * Date and time helpers that move a date to the start of the next hour, parse ISO 8601 timestamps
 * to epoch milliseconds, and turn a remaining duration into a localized label with a color
 * resource. Parsing goes through a private SimpleDateFormat subclass. It rewrites the time zone
 * suffix into the form the Z pattern accepts, then hands off to the normal parse. The label
 * strings come from the application context in ContextRegistry.
 */
package com.yahoo.mobile.client.android.monocle.util

import android.annotation.SuppressLint

import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import com.yahoo.mobile.client.android.monocle.R

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object DateTimeUtils {

    /**
     * @param date - REQUIRED, Date object to be adjusted to 00:00 of the next hour
     * @return moved forward datetime object
     */
    fun getNextHour(date: Date): Date {
        // The calendar uses the device's default time zone.
        val calendar = Calendar.getInstance().also { it.time = date }
        // The hour is added before minutes and seconds are zeroed, so 10:45:30 becomes 11:00:00.
        // Milliseconds are not cleared.
        calendar.add(Calendar.HOUR, 1)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        return calendar.time
    }

    fun getTimeForISO8601(formattedString: String): Long {
        // A new formatter is made on each call, so calls never share SimpleDateFormat state.
        val sdf = TimezoneDateFormatter()
        return try {
            sdf.parse(formattedString).time
        } catch (e: ParseException) {
            e.printStackTrace()
            // Unparseable input returns 0 instead of throwing.
            0
        }
    }

    class TimeLeft(val relativeTime: String, val colorRes: Int) {
        override fun toString(): String {
            return "TimeLeft{" +
                    "relativeTime='" + relativeTime + '\''.toString() +
                    ", colorRes=" + colorRes +
                    '}'.toString()
        }
    }

    /**
     * Get the relative time string by the remain time
     * @param remainTime REQUIRED 毫秒 millisecond
     * @return TimeLeft
     */
    fun getTimeLeft(remainTime: Long): TimeLeft {
        val applicationContext = ContextRegistry.applicationContext
        // Converting to seconds truncates, so 59,999 ms counts as 59 seconds, and 999 ms counts as
        // 0 and reports the product as closed.
        val seconds = TimeUnit.MILLISECONDS.toSeconds(remainTime)

        when {
            seconds <= 0 ->
                // product close
                return TimeLeft(applicationContext.getString(R.string.ymnc_product_close), R.color.ymnc_srp_grey_dark)
            seconds < 60 ->
                // x seconds only
                return TimeLeft(applicationContext.getString(R.string.ymnc_product_timeleft_seconds, seconds), R.color.ymnc_price_red)
            else -> {
                // >60s
                val minutes = Math.floor(seconds / 60.0).toLong()
                // Bands: 60 to 3599 s shows whole minutes, so 150 s gives 2. Under 86400 s shows
                // whole hours, and anything longer shows whole days. Only the seconds and minutes
                // bands use the red color.
                if (minutes < 60) {
                    // x minutes, y seconds
                    return TimeLeft(applicationContext.getString(R.string.ymnc_product_timeleft_minutes_seconds, minutes), R.color.ymnc_price_red)
                }

                // >60mins
                val hours = Math.floor(seconds / 3600.0).toLong()

                // if less than 24 hours
                if (hours < 24) {
                    // x hour, y minutes
                    return TimeLeft(applicationContext.getString(R.string.ymnc_product_timeleft_hours_minutes, hours), R.color.ymnc_srp_grey_dark)
                }

                // >24 hours
                val days = Math.floor(seconds / 86400.0).toLong()

                // x days, y hours
                return TimeLeft(applicationContext.getString(R.string.ymnc_product_timeleft_days_hours, days), R.color.ymnc_srp_grey_dark)
            }
        }

    }

    private class TimezoneDateFormatter @SuppressLint("SimpleDateFormat")
    /**
     * The locale is fixed instead of being taken from the device.
     */
    constructor() : SimpleDateFormat(DATE_FORMAT, Locale.TAIWAN) {

        /**
         * The three replacements run in order, each anchored to the end of the string. Once +08:00
         * has become +0800, the last rule no longer matches, because no sign sits directly before
         * the final two digits.
         */
        private fun getFixedInputDateString(dateString: String) =
            dateString
                .replace("[zZ]\\z".toRegex(), "+0000") // trailing Z becomes +0000
                .replace("([+-]\\d{2}):(\\d{2})\\z".toRegex(), "$1$2") // +08:00 becomes +0800
                .replace("([+-]\\d{2})\\z".toRegex(), "$1" + "00") // +08 becomes +0800

        @Throws(ParseException::class)
        override fun parse(string: String): Date {
            return super.parse(getFixedInputDateString(string))
        }

        companion object {
            const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ"
        }
    }
}
