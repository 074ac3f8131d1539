package com.yahoo.mobile.client.android.libs.auction.utils;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.annotation.VisibleForTesting;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Clock;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;
import org.threeten.bp.temporal.ChronoUnit;

import com.yahoo.mobile.client.android.libs.auction.R;

/**
 * Static helpers for epoch-second timestamps. Every method that reads "now" goes through the
 * optional test clock, so setClock affects all of them.
 */
public class TimesUtils {
    @NonNull
    public static final String PATTERN_HM = "HH:mm";
    @NonNull
    public static final String PATTERN_MD = "MM/dd";
    @NonNull
    public static final String PATTERN_YMD = "yyyy/MM/dd";
    @NonNull
    public static final String PATTERN_YMDHM = PATTERN_YMD + " " + PATTERN_HM;
    /**
     * Despite the name, this pattern includes seconds and puts the time on a second line.
     */
    @NonNull
    public static final String PATTERN_YMDHM_WITH_NEWLINE = PATTERN_YMD + "\n" + "HH:mm:ss";
    @NonNull
    public static final String PATTERN_YMDHMS = PATTERN_YMD + " " + "HH:mm:ss";

    @NonNull
    @DateFormatPattern
    public static final String DATE_FORMAT_UI = PATTERN_YMD;

    /**
     * Lint restricts the pattern parameters below to these constants. Any new pattern has to be
     * added here as well as declared.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @StringDef({ PATTERN_HM, PATTERN_MD, PATTERN_YMD, PATTERN_YMDHM, PATTERN_YMDHMS,
                    PATTERN_YMDHM_WITH_NEWLINE })
    public @interface DateFormatPattern {}

    // Override for unit test
    private static Clock clock = null;

    /**
     * Passing null switches back to the system clock. The field is static, so a clock left set
     * carries over into later tests.
     */
    @VisibleForTesting
    public static void setClock(@Nullable final Clock clock) {
        TimesUtils.clock = clock;
    }

    /**
     * Throws so that even reflective instantiation fails.
     */
    private TimesUtils() throws InstantiationException {
        throw new InstantiationException("Should not instantiate utility class");
    }

    /**
     * The method calculates delay time using an exponential curve.
     *
     * @param index invoked count, 0 or negative for returning curve base long delay (first invoked)
     * @param baseLongDelay base long delay, for example 1000 expresses 1 second
     * @return delay time
     */
    public static long curveDelayTime(@IntRange(from = 0) final int index,
                    @IntRange(from = 0) final long baseLongDelay) {
        // Doubles the delay for each step, e.g. index 3 with base 1000 gives 8000. A result past
        // the long range saturates at Long.MAX_VALUE, because of how a double is cast to long.
        return (index <= 0) ? baseLongDelay : (long)(baseLongDelay * Math.pow(2, index));
    }

    /**
     *  convert into CountDownTime String
     */
    @Nullable
    public static String getCountDownTimeString(@Nullable final String time) {
        Instant instantCurrent = Instant.ofEpochSecond(getCurrentTime());
        Instant instantEndTimeStamp;

        // A null or non-numeric input makes parseLong throw NumberFormatException, which becomes a
        // null result.
        try {
            instantEndTimeStamp = Instant.ofEpochSecond(Long.parseLong(time));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }

        // An end time at or before now yields null, so a non-null result always means at least one
        // second remains.
        if (instantEndTimeStamp.isBefore(instantCurrent) || instantEndTimeStamp.equals(instantCurrent)) {
            return null;
        } else {
            Duration duration = Duration.between(instantCurrent, instantEndTimeStamp);
            // Each unit is the remainder after the larger units are removed. For example, 90061
            // seconds gives 1 day, 1 hour, 1 minute and 1 second.
            long days = duration.toDays();
            long hours = duration.minusDays(days).toHours();
            long minutes = duration.minusDays(days).minusHours(hours).toMinutes();
            long seconds = duration.minusDays(days).minusHours(hours).minusMinutes(minutes).getSeconds();
            // Only the two largest non-zero units are shown, each padded to two digits. So 90061
            // seconds shows days and hours as 01 and 01.
            if (days > 0) {
                return String.format(Locale.TAIWAN,"%02d天%02d時", days, hours);
            } else if (hours > 0) {
                return String.format(Locale.TAIWAN,"%02d時%02d分", hours, minutes);
            } else if (minutes > 0) {
                return String.format(Locale.TAIWAN,"%02d分%02d秒", minutes, seconds);
            } else {
                // Below a minute, the seconds are shown without padding.
                return String.format(Locale.TAIWAN,"%d秒", seconds);
            }
        }
    }

    /**
     * get current time in epoch time(second)
     *
     * @return current epoch second
     */
    public static long getCurrentTime() {
        return getCurrentTime(false);
    }

    /**
     * Get current timestamp with second or epoch milli unit
     *
     * @param withMilli true for return epoch milli
     * @return epoch second or epoch milli
     */
    public static long getCurrentTime(boolean withMilli) {
        final Instant instant;

        // The test clock, when set, replaces the system clock.
        if (clock == null) {
            instant = Instant.now();
        } else {
            instant = Instant.now(clock);
        }
        return withMilli ? instant.toEpochMilli() : instant.getEpochSecond();
    }

    /**
     * Calculate and return relative time string to now; 30 or more days away is shown as a date
     *
     * @param context resource source
     * @param epochSecond target timestamp in epoch second, as a decimal string
     * @return relative time string
     */
    @NonNull
    public static String getRelativeTimeString(@NonNull final Context context,
                    @NonNull final String epochSecond) {
        // Throws NumberFormatException unless the string is a decimal long. The date fallback for
        // far targets is always enabled here.
        return getRelativeTimeString(context, Long.parseLong(epochSecond), true);
    }

    /**
     * Calculate and return relative time string to now including the ago or later word
     *
     * @param context resource source
     * @param epochSecond target epoch second
     * @param dateWhenFar true to show the date (yyyy/MM/dd) when the target is 30 or more days away
     * @return relative time string
     */
    @NonNull
    public static String getRelativeTimeString(@NonNull final Context context,
                    final long epochSecond, final boolean dateWhenFar) {
        String relative;
        Duration durationBetween;

        // Define a duration
        durationBetween = Duration.between(Instant.ofEpochSecond(getCurrentTime()),
                        Instant.ofEpochSecond(epochSecond));

        // Uses the absolute distance, so past and future share thresholds and only the ago/later
        // word differs. For example, 90 minutes either way falls into the hours branch and shows
        // 1.
        if (durationBetween.abs().toHours() == 0) {                             // minutes
            relative = context.getString(R.string.auc_relative_time_string_in_minute,
                            durationBetween.abs().toMinutes(),
                            context.getString(durationBetween.isNegative()
                                            ? R.string.auc_relative_time_string_ago :
                                            R.string.auc_relative_time_string_later));
        } else if (durationBetween.abs().toDays() == 0) {                       // hours
            relative = context.getString(R.string.auc_relative_time_string_in_hour,
                            durationBetween.abs().toHours(),
                            context.getString(durationBetween.isNegative()
                                            ? R.string.auc_relative_time_string_ago :
                                            R.string.auc_relative_time_string_later));
        } else {                                                                // days
            // The date is formatted in the device's default zone. When dateWhenFar is false, days
            // are shown however large the count gets.
            if (durationBetween.abs().toDays() >= 30 && dateWhenFar) {          // date
                relative = getFormatDateTimeStringFromEpochSecond(epochSecond, PATTERN_YMD);
            } else {
                relative = context.getString(R.string.auc_relative_time_string_in_day,
                                durationBetween.abs().toDays(),
                                context.getString(durationBetween.isNegative()
                                            ? R.string.auc_relative_time_string_ago :
                                            R.string.auc_relative_time_string_later));
            }
        }

        return relative;
    }

    /**
     * Formatting timestamp in seconds into an ISO-8601 instant string such as "2011-12-03T10:15:30Z"
     *
     * @param epochSecond custom input epoch second
     * @return formatted ISO instant string
     */
    @NonNull
    public static String getIsoInstantStringFromEpochSecond(long epochSecond) {
        final Instant instant = Instant.ofEpochSecond(epochSecond);
        return instant.toString();
    }

    /**
     * Formatting timestamp in milliseconds into an ISO-8601 instant string such as "2011-12-03T10:15:30.123Z"
     *
     * @param epochMilli custom input epoch milli
     * @return formatted ISO instant string
     */
    @NonNull
    public static String getIsoInstantStringFromEpochMilli(long epochMilli) {
        final Instant instant = Instant.ofEpochMilli(epochMilli);
        return instant.toString();
    }

    /**
     * Parsing an ISO-8601 instant string into epoch timestamp in second
     *
     * @param iso ISO instant string
     * @return epoch second, 0 when parsing fails
     */
    public static long getEpochSecondFromIsoInstantString(@NonNull final CharSequence iso) {
        // 0 is returned both on a parse failure and for the epoch itself.
        long epochSecond = 0;
        try {
            Instant testDate = Instant.parse(iso);
            epochSecond = testDate.getEpochSecond();
        } catch (DateTimeParseException e) {
            e.printStackTrace();
        }
        return epochSecond;
    }

    /**
     * Request to transform timestamp into DateTime string in defined pattern
     *
     * @param epochSecond epoch second
     * @param pattern      pattern defined in {@link DateFormatPattern}
     *
     * @return formatted DateTime string
     */
    @NonNull
    public static String getFormatDateTimeStringFromEpochSecond(final long epochSecond, @DateFormatPattern @NonNull String pattern) {
        // An Instant carries no calendar fields, so the formatter needs a zone to print a date or
        // time. The device's default zone is used, so the same timestamp can print differently on
        // different devices.
        Instant instant = Instant.ofEpochSecond(epochSecond);
        // format
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern)
                .withZone(ZoneId.systemDefault());

        return formatter.format(instant);
    }

    /**
     * Request to transform timestamp into DateTime string in the given pattern
     *
     * @param epochSecond epoch second
     * @param pattern pattern defined in {@link DateFormatPattern}
     *
     * @return formatted DateTime string
     */
    @NonNull
    @Deprecated
    public static String getDateFormatStringFromEpochSecond(
                    final long epochSecond,
                    @DateFormatPattern @NonNull String pattern) {
        return getFormatDateTimeStringFromEpochSecond(epochSecond, pattern);
    }

    @NonNull
    @Deprecated
    public static String getDateFormatTime(final long epochSecond, @DateFormatPattern String pattern) {
        return getFormatDateTimeStringFromEpochSecond(epochSecond, pattern);
    }

    /**
     * Request to transform an ISO-8601 date-time string into epoch second
     *
     * @param iso ISO date-time string
     * @return epoch second, 0 when parsing fails
     */
    public static long getEpochSecondFromIsoDateTimeString(@NonNull final CharSequence iso) {
        long epochSecond = 0;
        try {
            // ISO_DATE_TIME needs an offset to build a ZonedDateTime. Input without one fails, is
            // caught by the broad catch, and yields 0.
            ZonedDateTime testDate = ZonedDateTime.parse(iso, DateTimeFormatter.ISO_DATE_TIME);
            epochSecond = testDate.toEpochSecond();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return epochSecond;
    }

    /**
     * Request to transform an ISO-8601 instant string into pattern defined DateTime string
     *
     * @param time ISO instant string
     * @param pattern pattern defined in {@link DateFormatPattern}
     *
     * @return formatted DateTime string
     */
    @NonNull
    public static String getFormatDateTimeStringFromIsoInstant(@NonNull final CharSequence time,
                    @DateFormatPattern      @NonNull String pattern) {
        // A string that is not an ISO instant throws DateTimeParseException to the caller; it is
        // not caught here.
        Instant instant = Instant.parse(time);
        // format
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern)
                .withZone(ZoneId.systemDefault());

        return formatter.format(instant);
    }

    @NonNull
    public static String getDateFormatUiStringFromIsoInstant(@NonNull final String time) {
        return getFormatDateTimeStringFromIsoInstant(time, PATTERN_YMD);
    }

    @Deprecated
    public static String getDateStringFromTzFormat(@NonNull final String time) {
        return getDateFormatUiStringFromIsoInstant(time);
    }

    /**
     * Calculate half year ago timestamp from now and transform to epoch second or epoch milli
     *
     * @param withMilli true for epoch milli, false for epoch second(default)
     * @return epoch second or epoch milli
     */
    public static long getHalfYearAgoTimestampFromNow(boolean withMilli) {

        final Instant instant;
        if (clock == null) {
            // This subtracts calendar months, not a fixed number of days. A day-of-month missing
            // from the target month is clamped to that month's last day.
            instant = OffsetDateTime.now().minusMonths(6).toInstant();

        } else {
            instant = OffsetDateTime.now(clock).minusMonths(6).toInstant();
        }

        return withMilli ? instant.toEpochMilli() : instant.getEpochSecond();
    }

    @Deprecated
    public static String getTzFormatFromTimeStamp(long timestamp) {
        return getIsoInstantStringFromEpochSecond(timestamp);
    }

    /**
     * Formatting timestamp in milliseconds into an ISO-8601 instant string
     *
     * @param timeStampMs custom input epoch milli
     * @return formatted ISO instant string
     */
    @Deprecated
    @NonNull
    public static String getTzFormatFromTimeStampMs(long timeStampMs) {
        return getIsoInstantStringFromEpochMilli(timeStampMs);
    }

    @Deprecated
    public static long getTimeStampFromTzFormat(final String time) {
        return getEpochSecondFromIsoInstantString(time);
    }

    @Deprecated
    public static String getTimeStringFromTzFormat(@NonNull final String time) {
        return getTimeStringFromTzFormat(time, PATTERN_YMD);
    }

    @Deprecated
    public static String getTimeStringFromTzFormat(@NonNull final String time, @DateFormatPattern @NonNull String pattern) {
        return getFormatDateTimeStringFromIsoInstant(time, pattern);
    }

    public static boolean isUserOnline(long time) {
        final Instant instant = Instant.ofEpochSecond(time);
        final Instant fiveAgo;
        if (clock == null) {
            fiveAgo = Instant.now().minus(Duration.ofMinutes(5));
        } else {
            fiveAgo = Instant.now(clock).minus(Duration.ofMinutes(5));
        }
        // Strictly after: a timestamp exactly five minutes old does not count as online.
        return instant.isAfter(fiveAgo);
    }

    @NonNull
    public static String getOnlineTimeString(@Nullable final Context context,
                    final long time) {
        long current = getCurrentTime();
        String timeString = "";
        // Error handling
        if (context == null || time > current) {
            return timeString;
        }
        Duration duration = Duration.ofSeconds(current - time);
        long days = duration.toDays();
        long hours = duration.minusDays(days).toHours();
        long minutes = duration.minusDays(days).minusHours(hours).toMinutes();

        // The branches run from the coarsest unit down, so their order matters.
        if (days >= 180) {
            timeString = context.getString(R.string.auc_online_status_over_half_a_year);
        } else if (days >= 30){
            // A month counts as 30 days, e.g. 45 days shows 1.
            timeString = context.getString(R.string.auc_online_status_within_half_a_year, days / 30);
        } else if (days >= 7) {
            // Weeks are capped at 3, so 28 or 29 days, which divide to 4, still show 3.
            timeString = context.getString(R.string.auc_online_status_within_a_month, Math.min(days / 7, 3));
        } else if (days > 0) {
            timeString = context.getString(R.string.auc_online_status_within_a_week, days);
        } else if (hours > 0) {
            timeString = context.getString(R.string.auc_online_status_within_a_day, hours);
        } else if (minutes >= 5) {
            timeString = context.getString(R.string.auc_online_status_within_an_hour, minutes);
        } else {
            // Online within the last five minutes
            timeString = context.getString(R.string.auc_online_status_just);
        }

        return timeString;
    }

    public static boolean isAboveAge18(@NonNull final String time) {
        boolean result = false;
        LocalDate today = null;

        try {
            // The date must be ISO yyyy-MM-dd. Any parse failure yields false.
            LocalDate ageLimit = LocalDate.parse(time).plusYears(18);
            if (clock == null) {
                today = LocalDate.now();
            } else {
                today = LocalDate.now(clock);
            }
            // Inclusive: the 18th birthday itself counts as old enough.
            result = today.isAfter(ageLimit) || today.isEqual(ageLimit);
        } catch (NullPointerException | DateTimeParseException e) {
            e.printStackTrace();
            return false;
        }

        return result;
    }

    public static boolean isSameDay(long time1, long time2) {
        // Both arguments are epoch milliseconds, unlike most methods here. The days are compared
        // in the device's default zone.
        final LocalDateTime localDateTime1 = LocalDateTime.ofInstant(Instant.ofEpochMilli(time1),
                        ZoneId.systemDefault());

        final LocalDateTime localDateTime2 = LocalDateTime.ofInstant(Instant.ofEpochMilli(time2),
                        ZoneId.systemDefault());

        return localDateTime1.toLocalDate().isEqual(localDateTime2.toLocalDate());
    }

    /**
     *  get refresh interval in milliseconds for a countdown to the given epoch second
     */
    public static long getTimerUpdateInterval(long endTime) {
        long timeRemain = endTime - getCurrentTime();
        // A countdown that has already ended gets Long.MAX_VALUE, which is effectively never. The
        // result is in milliseconds while endTime is in epoch seconds.
        if (timeRemain < 0) {
            return Long.MAX_VALUE;
        }
        Duration duration = Duration.ofSeconds(timeRemain);
        // Refreshes hourly while more than a day remains, every minute while more than an hour
        // remains, and otherwise every second.
        if (duration.toDays() > 0) {
            return ChronoUnit.HOURS.getDuration().toMillis();
        } else if (duration.toHours() > 0) {
            return ChronoUnit.MINUTES.getDuration().toMillis();
        } else {
            return ChronoUnit.SECONDS.getDuration().toMillis();
        }
    }

    /**
     *  check still ongoing for time range
     */
    public static boolean isOngoingNow(@NonNull String startTimeString,
                    @NonNull String endTimeString) {
        long now = TimesUtils.getCurrentTime();
        long startTime = TimesUtils.getEpochSecondFromIsoDateTimeString(startTimeString);
        // The start is inclusive and the end exclusive. Because parse failures become 0, an
        // unreadable start counts as already started, and an unreadable end means it is never
        // ongoing.
        return (startTime <= now && now < TimesUtils.getEpochSecondFromIsoDateTimeString(endTimeString));
    }

    public static String getMessageTimeString(final Context context,
                    final long time, final boolean includeDate) {
        if (context == null) {
            return "";
        }
        long current = getCurrentTime();
        // A future timestamp is clamped to now.
        long notifyTime = time > current ? current : time;

        if (!includeDate || isSameDay(TimeUnit.SECONDS.toMillis(current),
                        TimeUnit.SECONDS.toMillis(notifyTime))) {
            // Formatting first gives the hour and minute in the device's zone. Splitting HH:mm on
            // the colon always yields exactly two numeric parts.
            String[] time24Str = getFormatDateTimeStringFromEpochSecond(notifyTime,
                            PATTERN_HM).split(":");
            int hour = Integer.parseInt(time24Str[0]);
            int minute = Integer.parseInt(time24Str[1]);

            // Converts to a 12-hour clock: 13 becomes 1, while 12 stays 12 under the pm string.
            return hour < 12
                            ? context.getString(R.string.auc_message_send_time_am,
                                            hour, minute)
                            : context.getString(R.string.auc_message_send_time_pm,
                                            hour > 12 ? hour - 12 : hour, minute);
        } else {
            return getFormatDateTimeStringFromEpochSecond(notifyTime, PATTERN_YMD);
        }
    }

    /**
     *  get Video Duration
     */
    @NonNull
    public static String getVideoDuration(long duration) {
        // Input is in milliseconds and sub-second parts are dropped. Hours are not wrapped at 24.
        // For example, 3723000 gives 1:02:03 and 65000 gives 1:05.
        Duration durationObject = Duration.ofMillis(duration);
        long hours = durationObject.toHours();
        long minutes = durationObject.minusHours(hours).toMinutes();
        long seconds = durationObject.minusHours(hours).minusMinutes(minutes).getSeconds();
        if (hours > 0) {
            return String.format(Locale.TAIWAN,"%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.TAIWAN,"%d:%02d", minutes, seconds);
        }
    }
}
