package com.yahoo.hkdeals.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimerUtils {

    private static final String UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String LOCAL_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private TimerUtils() {
    }

    /**
     * Milliseconds of a local date text in the given pattern; 0 when the text does not parse.
     */
    public static long format(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static String formatToString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * A server time such as 2019-08-01T10:00:00Z (UTC) shown in local time with the pattern; ""
     * when it does not parse.
     */
    public static String utc2Local(String utcDate, String pattern) {
        if (StringUtils.isEmpty(utcDate)) {
            return "";
        }
        SimpleDateFormat utcFormat = new SimpleDateFormat(UTC_PATTERN, Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return formatToString(utcFormat.parse(utcDate).getTime(), pattern);
        } catch (ParseException e) {
            return "";
        }
    }

    public static String utc2Local(String utcDate) {
        return utc2Local(utcDate, LOCAL_PATTERN);
    }

    /**
     * Remaining time of a countdown: "2天 03:04:05", or "03:04:05" under a day.
     */
    public static String transformToTime(long millis) {
        long seconds = Math.max(millis, 0) / 1000;
        long days = seconds / 86400;
        String time = String.format(Locale.US, "%02d:%02d:%02d", seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);
        return days > 0 ? days + "天 " + time : time;
    }

    /**
     * Time left before a sale opens.
     */
    public static String transformToNearlyTime(long millis) {
        return transformToTime(millis) + " 後開賣";
    }
}
