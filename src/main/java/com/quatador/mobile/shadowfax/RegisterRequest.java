/*
 * Carries the attributes, the app-notification flag and the authentication headers for a
 * registration request. Instances come only from Builder, because both constructors are private.
 */
package com.quatador.mobile.shadowfax;

import androidx.annotation.VisibleForTesting;

import java.util.Map;

import org.json.JSONObject;

public class RegisterRequest {
    @VisibleForTesting
    JSONObject mAttributes;
    @VisibleForTesting
    boolean mAppNotificationEnabled;
    @VisibleForTesting
    Map<String, String> mAuthenticationHeaders;

    private RegisterRequest(){}

    /**
     * Copies references, not contents, so mutating the JSONObject or header map after build() also
     * changes this request.
     */
    private RegisterRequest(Builder builder) {
        mAttributes = builder.mAttributes;
        mAppNotificationEnabled = builder.mAppNotificationEnabled;
        mAuthenticationHeaders = builder.mAuthenticationHeaders;
    }

    public static class Builder {

        /**
         * Setters that are never called leave the flag false and the references null.
         */
        private boolean mAppNotificationEnabled;
        private JSONObject mAttributes;
        private Map<String, String> mAuthenticationHeaders;

        public Builder setAttributes(JSONObject attributes) {
            mAttributes = attributes;
            return this;
        }

        public Builder enableAppNotification(boolean appNotificationEnabled) {
            mAppNotificationEnabled = appNotificationEnabled;
            return this;
        }

        public Builder setAuthenticationHeaders(Map<String, String> authenticationHeaders) {
            mAuthenticationHeaders = authenticationHeaders;
            return this;
        }

        /**
         * Each call builds a new request from the builder's current values, so one builder can
         * produce several requests.
         */
        public RegisterRequest build() {
            return new RegisterRequest(this);
        }
    }

}
