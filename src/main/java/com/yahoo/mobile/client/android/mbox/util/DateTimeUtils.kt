/*
 * Formats a message timestamp as a localized relative age, switching to an absolute month/day time
 * once the message is more than about ten days old.
 */
package com.yahoo.mobile.client.android.mbox.util

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.platform.mobile.messaging.mbox.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong

@Suppress("MagicNumber")
internal object DateTimeUtils {

    /**
     * The formatter uses the device's default time zone. The fixed English locale keeps the digit
     * output the same across locales.
     */
    private val over10DaysDateFormat = SimpleDateFormat("MM/dd HH:mm", Locale.ENGLISH)

    /**
     * Convert the message time to something like 2 minutes ago, 3 hours ago or 4 days ago.
     * The date format will be "MM/dd HH:mm" if the message is older than 10 days old.
     */
    fun convertToRelativeTime(
        messageTime: Long,
        currentTime: Long = System.currentTimeMillis(),
    ): String {
        // toSeconds truncates, and a message time in the future gives a negative difference, which
        // falls into the "now" branch.
        val differenceSecond = TimeUnit.MILLISECONDS.toSeconds(currentTime - messageTime)
        // Each unit is rounded rather than truncated. For example, 90 s gives round(1.5) = 2
        // minutes, and 3570 s gives 60 minutes, which fails the minute check, so the hour branch
        // returns round(0.99) = 1 hour.
        val differenceMinute = (differenceSecond / 60.0).roundToLong()
        val differenceHour = (differenceSecond / 3600.0).roundToLong()
        val differenceDay = (differenceSecond / 86400.0).roundToLong()

        return when {
            differenceSecond < 60 -> {
                string(R.string.mbox_nc_date_now)
            }
            differenceMinute < 60 -> {
                string(R.string.mbox_nc_date_minutes_ago, differenceMinute)
            }
            differenceHour < 24 -> {
                string(R.string.mbox_nc_date_hours_ago, differenceHour)
            }
            // At 10.4 days the count rounds to 10 and still shows as days, while 10.5 days rounds
            // to 11 and falls through to the date format.
            differenceDay <= 10 -> {
                string(R.string.mbox_nc_date_days_ago, differenceDay)
            }
            else -> {
                over10DaysDateFormat.format(Date(messageTime))
            }
        }
    }
}
