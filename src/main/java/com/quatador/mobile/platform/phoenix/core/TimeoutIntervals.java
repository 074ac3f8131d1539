/*
 * Lists the fixed app-lock timeout choices, each with a length in milliseconds, a radio button id
 * and a localized label. lookup maps a view id to a choice, get maps a millisecond value to a
 * choice, and viewId and description go the other way. Every mapping falls back to ONE_MINUTE for
 * input it does not match, so ONE_MINUTE is reached through the default branches rather than its
 * own case.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import java.util.concurrent.TimeUnit;

enum TimeoutIntervals {
    /**
     * Lengths in milliseconds, for example FIFTEEN_SECONDS is 15000 and ONE_HOUR is 3600000.
     */
    FIFTEEN_SECONDS(TimeUnit.SECONDS.toMillis(15)),
    ONE_MINUTE(TimeUnit.MINUTES.toMillis(1)),
    FIVE_MINUTES(TimeUnit.MINUTES.toMillis(5)),
    FIFTEEN_MINUTES(TimeUnit.MINUTES.toMillis(15)),
    THIRTY_MINUTES(TimeUnit.MINUTES.toMillis(30)),
    ONE_HOUR(TimeUnit.HOURS.toMillis(1));

    private final long mValue;

    /**
     * timeout_1 is not listed: it and any unknown id fall to ONE_MINUTE, so lookup(viewId())
     * returns the same constant for every entry.
     */
    public static TimeoutIntervals lookup(int id) {
        if (id == R.id.phoenix_security_timeout_0) {
            return FIFTEEN_SECONDS;
        } else if (id == R.id.phoenix_security_timeout_2) {
            return FIVE_MINUTES;
        } else if (id == R.id.phoenix_security_timeout_3) {
            return FIFTEEN_MINUTES;
        } else if (id == R.id.phoenix_security_timeout_4) {
            return THIRTY_MINUTES;
        } else if (id == R.id.phoenix_security_timeout_5) {
            return ONE_HOUR;
        } else {
            return ONE_MINUTE;
        }
    }

    TimeoutIntervals(long value) {
        mValue = value;
    }

    public long value() {
        return mValue;
    }

    /**
     * ONE_MINUTE, and any constant without a case, uses the one-minute string.
     */
    public String description(Context context) {
        switch (this) {
            case FIFTEEN_SECONDS:
                return context.getString(R.string.phoenix_security_timeout_15_seconds);
            case FIVE_MINUTES:
                return context.getString(R.string.phoenix_security_timeout_5_minutes);
            case FIFTEEN_MINUTES:
                return context.getString(R.string.phoenix_security_timeout_15_minutes);
            case THIRTY_MINUTES:
                return context.getString(R.string.phoenix_security_timeout_30_minutes);
            case ONE_HOUR:
                return context.getString(R.string.phoenix_security_timeout_1_hour);
            default:
                return context.getString(R.string.phoenix_security_timeout_1_minute);
        }
    }

    /**
     * The inverse of lookup. ONE_MINUTE maps to timeout_1 through the default branch.
     */
    public int viewId() {
        switch (this) {
            case FIFTEEN_SECONDS:
                return R.id.phoenix_security_timeout_0;
            case FIVE_MINUTES:
                return R.id.phoenix_security_timeout_2;
            case FIFTEEN_MINUTES:
                return R.id.phoenix_security_timeout_3;
            case THIRTY_MINUTES:
                return R.id.phoenix_security_timeout_4;
            case ONE_HOUR:
                return R.id.phoenix_security_timeout_5;
            default:
                return R.id.phoenix_security_timeout_1;
        }
    }

    /**
     * Compares exact millisecond values, so 60000 and any unlisted value such as 120000 both
     * return ONE_MINUTE.
     */
    public static TimeoutIntervals get(long interval) {
        if (interval == FIFTEEN_SECONDS.value()) {
            return FIFTEEN_SECONDS;
        } else if (interval == FIVE_MINUTES.value()) {
            return FIVE_MINUTES;
        } else if (interval == FIFTEEN_MINUTES.value()) {
            return FIFTEEN_MINUTES;
        } else if (interval == THIRTY_MINUTES.value()) {
            return THIRTY_MINUTES;
        } else if (interval == ONE_HOUR.value()) {
            return ONE_HOUR;
        } else {  // Default to 1 min
            return ONE_MINUTE;
        }
    }


}
