/*
 * Lists the kinds of source that can start a session as an enum with lowercase string forms, holds
 * two string key constants, and forwards getReferrer to AnalyticsUtils.
 */
package com.quatador.mobile.analytics;

import android.app.Activity;
import android.net.Uri;

public class SessionTrigger {

    public enum Type {
        UNKNOWN("unknown"),
        DEEP_LINK("deeplink"),
        LAUNCHER("launcher"),
        MULTITASK("multitask"),
        NOTIFICATION("notification"),
        WIDGET("widget");

        private final String mType;

        Type(String value) {
            mType = value;
        }

        /**
         * Returns the lowercase value that fromValue matches against, not the constant name.
         */
        @Override
        public String toString() {
            return mType;
        }

        /**
         * Linear, case-sensitive match against each constant's string form; "deeplink" gives
         * DEEP_LINK, while "DEEP_LINK" or null runs off the loop and throws
         * IllegalArgumentException.
         */
        static Type fromValue(String typeValue)
                throws IllegalArgumentException {
            for (Type type : values()) {
                if (type.toString().equals(typeValue)) {
                    return type;
                }
            }

            throw new IllegalArgumentException("Unknown type " + typeValue);
        }
    }

    public static final String EXTRA_SESSION_TRIGGER_TYPE = "com.quatador.mobile.analytics.session_type";

    public static final String EXTRA_SESSION_TRIGGER_NAME = "com.quatador.mobile.analytics.session_name";

    private SessionTrigger() {
    }

    /**
     * Determines the source that launched this activity, based on the referrer.
     * @param activity Activity for using
     * @return The referrer URI;
     */
    public static Uri getReferrer(Activity activity) {
        return AnalyticsUtils.getReferrer(activity);
    }
}
