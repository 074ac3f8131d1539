/*
 * Builds the Intent that opens TermsAndPrivacyActivity, with an int launch type choosing which
 * legal page to show and an optional username extra; each builder wraps one Intent that both
 * methods write into.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * Exposing intent builder for launching the {@link com.quatador.mobile.platform.phoenix.core.TermsAndPrivacyActivity}
 */
public class LegalInformation {

    /**
     * Constants meant as the launchType argument of IntentBuilder.build.
     */
    public static final int LAUNCH_TYPE_TERMS_OF_SERVICE = 100;
    public static final int LAUNCH_TYPE_PRIVACY_POLICY = 101;

    private LegalInformation() {

    }

    /**
     * Client integrating with the SDK can use this to launch the {@link com.quatador.mobile.platform.phoenix.core.TermsAndPrivacyActivity}
     */
    public static class IntentBuilder {
        private Intent intent;

        public IntentBuilder() {
            this.intent = new Intent();
        }

        /**
         * Returns the builder's own Intent, not a copy, so a later setUserName still changes it;
         * launchType is stored as given, without checking it against the constants.
         */
        public Intent build(Context context, int launchType) {
            this.intent.setClass(context, TermsAndPrivacyActivity.class);
            this.intent.putExtra("com.quatador.mobile.platform.phoenix.core.TermsAndPrivacyActivity.LegalLaunchType", launchType);
            return this.intent;
        }

        public IntentBuilder setUserName(@NonNull String userName) {
            this.intent.putExtra("com.quatador.mobile.platform.phoenix.core.TermsAndPrivacyActivity.UserName", userName);
            return this;
        }
    }
}
