/*
 * Formats dates, elapsed times and durations for display. The static helpers choose a time-only,
 * month-day or month-day-year pattern by comparing a date with the current clock. The instance
 * methods read string resources through the stored context. getDeltaDisplayInfo turns a past
 * timestamp into a count plus a format string, and formatTimestampIntoTextView and
 * getDeltaDisplayString both build on it. The remaining methods format durations and clock times,
 * each with a fallback pattern if its resource lookup throws.
 */
package com.yahoo.mobile.client.share.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.yahoo.mobile.client.android.libs.yapps.R;
import com.yahoo.mobile.client.share.logging.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class DateTimeUtils {
    public static final String TAG = "DateTimeUtils";

    /**
     * Pairs a format string, expected to contain at most one %d, with the count that fills it.
     */
    public static class DateTimeInfo {
        public String formatString;
        public long number;
    }

    /**
     * Every instance method resolves its strings through this context, so it must be non-null
     * before any of them is called.
     */
    private Context context;

    /**
     * @param context used to resolve the format string resources
     */
    public DateTimeUtils(final Context context) {
        this.context = context;
    }

    /**
     * Get localized Date representation from given Date object
     */
    public static String getFormattedDate(final Date date, final Context context) {
        // Today here means within 18 hours of now, not the same calendar day. At 10:00, a date
        // from 17:00 the previous day still shows as a time only.
        if (isDateToday(date)) {
            final java.text.DateFormat f = DateFormat.getTimeFormat(context);
            return f.format(date);
        } else if (isYearCurrent(date)) {
            return DateFormat.format(context.getString(R.string.yapps_date_format_month_day), date).toString();
        } else {
            return DateFormat.format(context.getString(R.string.yapps_date_format_month_day_year), date).toString();
        }
    }

    /**
     * Get localized Date / time representation from given Date object
     * 
     * @param shortStyle Use short style representation
     */
    public static String getFormattedDateTime(final Date date, final Context context, final boolean shortStyle) {
        if (shortStyle) {
            if (DateFormat.is24HourFormat(context)) {
                return DateFormat.format(context.getString(R.string.yapps_date_time_format_short_24), date).toString();
            } else {
                return DateFormat.format(context.getString(R.string.yapps_date_time_format_short), date).toString();
            }
        } else {
            if (DateFormat.is24HourFormat(context)) {
                return DateFormat.format(context.getString(R.string.yapps_date_time_format_long_24), date).toString();
            } else {
                return DateFormat.format(context.getString(R.string.yapps_date_time_format_long), date).toString();
            }
        }
    }

    /**
     * Given a date, determine if the date is within +- 18 hours of the current time.
     */
    public static boolean isDateToday(final Date date) {
        final Date now = new Date();

        final long millis = date.getTime();
        // 18 × 3600 × 1000 gives 64,800,000 ms.
        final long eighteenHours = 18l * 3600l * 1000l;

        // Both differences are bounded, so future dates up to 18 hours ahead also count. The
        // boundary is inclusive.
        return ((now.getTime() - millis) <= eighteenHours) && ((millis - now.getTime()) <= eighteenHours);
    }

    /**
     * Given a date, determine if the date's year is the current year.
     */
    public static boolean isYearCurrent(final Date date) {
        // Both calendars use the default time zone, so dates near New Year can fall on either side
        // depending on the device zone.
        final Calendar currentDate = new GregorianCalendar();
        final Calendar msgDate = new GregorianCalendar();
        msgDate.setTime(date);
        return currentDate.get(Calendar.YEAR) == msgDate.get(Calendar.YEAR);
    }

    /**
     * Formats the given timestamp into a human-readable date and sets the result into the given TextView
     * 
     * @param textView {@link TextView} to write the readable time stamp
     * @param time Time in milliseconds from epoch time
     */
    public void formatTimestampIntoTextView(final TextView textView, final long time) {
        final DateTimeInfo dateInfo = getDeltaDisplayInfo(time);
        // The span starts where %d sat in the format string. That position matches the number in
        // the formatted text only while nothing before %d changes length when formatted. For "%d
        // min ago" with 5, the text is "5 min ago" and characters 0 to 1 are enlarged 1.2 times.
        final int end = dateInfo.formatString.indexOf("%d");
        final String stringVal = "" + dateInfo.number;

        if (end != -1) {
            final String text = String.format(dateInfo.formatString, dateInfo.number);
            final SpannableString spanRange = new SpannableString(text);
            spanRange
                    .setSpan(new RelativeSizeSpan(1.2f), end, end + stringVal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spanRange, TextView.BufferType.SPANNABLE);
        } else {
            // With no %d, the format string is shown as is and the count is not displayed.
            textView.setText(dateInfo.formatString);
        }
    }

    /**
     * Given a time in milliseconds in the past, determine how many seconds, minutes, hours, days, months or years
     * ago it was.
     * 
     * @param time the millis in the past
     * @return the count and the matching format string
     */
    public DateTimeInfo getDeltaDisplayInfo(final long time) {
        final long currentTime = System.currentTimeMillis();
        // Integer division truncates to whole seconds. A future time gives a negative value, so
        // every unit test below fails and the seconds branch is used.
        final long ago = (currentTime - time) / 1000L;

        long n = 0;
        int resource = 0;
        // The thresholds are 365 days (31,536,000 s), 30 days (2,592,000 s), one day, one hour and
        // one minute. Each assignment leaves n as the count of the chosen unit. For example,
        // 90,000 s gives 0 years and 0 months, then n = 1 day, which selects yapps_day_1.
        if ((n = ago / 31536000L) > 0) {
            // years
            if (n == 1) {
                resource = R.string.yapps_year_1;
            } else {
                resource = R.string.yapps_year_n;
            }
        } else if ((n = ago / 2592000L) > 0) {
            // months
            if (n == 1) {
                resource = R.string.yapps_month_1;
            } else {
                resource = R.string.yapps_month_n;
            }
        } else if ((n = ago / 86400L) > 0) {
            // days
            if (n == 1) {
                resource = R.string.yapps_day_1;
            } else {
                resource = R.string.yapps_day_n;
            }
        } else if ((n = ago / 3600L) > 0) {
            // hours
            if (n == 1) {
                resource = R.string.yapps_hr_1;
            } else {
                resource = R.string.yapps_hr_n;
            }
        } else if ((n = ago / 60L) > 0) {
            // minutes
            if (n == 1) {
                resource = R.string.yapps_min_1;
            } else {
                resource = R.string.yapps_min_n;
            }
        } else {
            // seconds
            n = ago;
            if (n <= 1) {
                resource = R.string.yapps_sec_1;
            } else {
                resource = R.string.yapps_sec_n;
            }
        }

        final DateTimeInfo dtInfo = new DateTimeInfo();
        // Clamping to at least 1 keeps zero or negative counts from being displayed. Anything
        // under two seconds, or in the future, reads as one second.
        dtInfo.number = n < 1 ? 1 : n;
        dtInfo.formatString = this.context.getResources().getString(resource);

        return dtInfo;
    }

    /**
     * Given a time in milliseconds in the past, return a formatted time difference string.
     */
    public String getDeltaDisplayString(final long time) {
        final DateTimeInfo dateInfo = getDeltaDisplayInfo(time);
        return String.format(dateInfo.formatString, dateInfo.number);
    }

    public String getShortDurationFormat(final long startTimeMs, final long finishTimeMs) {
        final long totalDurationMs = finishTimeMs - startTimeMs;
        // This default is kept if the seconds resource lookup throws. The later fallbacks assign
        // their defaults inside the catch instead.
        String format = "s 'sec'";
        try {
            format = this.context.getString(R.string.yapps_duration_format_seconds);
        } catch (final IllegalArgumentException iae) {
            Log.e(TAG, "Short duration format not found, using default");
        }

        // The comparison is strict, so exactly 60,000 ms still uses the seconds pattern.
        if (totalDurationMs > (1000 * 60)) {
            try {
                format = this.context.getString(R.string.yapps_duration_format_minutes);
            } catch (final IllegalArgumentException iae) {
                Log.e(TAG, "Short duration format not found, using default");
                format = "m 'min,' s 'sec'";
            }
        }

        if (totalDurationMs > (1000 * 60 * 60)) {
            try {
                format = this.context.getString(R.string.yapps_duration_format_hours);
            } catch (final IllegalArgumentException iae) {
                Log.e(TAG, "Short duration format not found, using default");
                format = "h 'hours,' m 'min,' s 'sec'";
            }
        }

        // The duration is formatted as if it were milliseconds since the epoch. GMT is used
        // because TimeZone.getTimeZone returns GMT for any ID it cannot parse, so no local offset
        // shifts the hour, minute and second fields.
        final SimpleDateFormat formatter = new SimpleDateFormat(format);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT + 0"));
        return formatter.format(totalDurationMs);
    }

    public String getShortTimeFormat(final long time) {
        String format = "h:mma";
        try {
            format = this.context.getString(R.string.yapps_short_time_format);
        } catch (final IllegalArgumentException iae) {
            Log.e(TAG, "Short time format not found, using default");
        }

        // DateFormat.format renders the timestamp in the device's default zone. "h:mma" is used if
        // the resource lookup throws.
        return DateFormat.format(format, time).toString();
    }
}
