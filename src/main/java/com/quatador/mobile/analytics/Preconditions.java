package com.quatador.mobile.analytics;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * Simple static class to encapsulate state validation methods
 */
final class Preconditions {

    static class NullChecks {

        /**
         * Returns non-null reference else throws custom null pointer exception message
         */
        @RestrictTo(RestrictTo.Scope.GROUP_ID)
        static <T> T requireNonNull(T reference, @Nullable Object errorMessage) {
            // A null errorMessage gives the message "null", since String.valueOf returns "null"
            // for a null object.
            if (reference == null) {
                throw new NullPointerException(String.valueOf(errorMessage));
            }
            return reference;
        }

        /**
         * Returns {@code first} if not null otherwise {@code second}, which may also be null
         */
        @RestrictTo(RestrictTo.Scope.GROUP_ID)
        static <T> T firstNonNull(T first, T second) {
            return first == null ? second : first;
        }
    }

    /**
     * Returns false for null or empty strings without throwing. The exception built here is passed
     * to ignoreException and goes no further.
     */
    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    static boolean isNotEmpty(String str) {
        if (TextUtils.isEmpty(str)) {
            ignoreException(new IllegalArgumentException("The given value cannot be null or empty"));
            return false;
        }
        return true;
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    static void ignoreException(RuntimeException ex) {
        // the exception is deliberately swallowed
    }
}
