package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.share.util.Util;

import java.util.HashMap;

/**
 * Auth namespace to show SignIn and SignUp screens.
 */
public class Auth {

    private Auth() {
    }

    private static class AuthIntentBuilder {
        String loginHint;
        boolean signInFromSettings;
        HashMap<String, String> customQueryParams;
        // Optional phone number passed on to pre-populate the sign-up screen.
        String phoneNumberHint;
        String specId;
        String prompt;

        void validateConfig(final Context context) {
            final AuthConfig authConfig = AuthConfig.fromContext(context);
            if (Util.isEmpty(authConfig.getHost())) {
                throw new IllegalArgumentException("Identity provider is missing");
            }
            if (Util.isEmpty(authConfig.getClientId())) {
                throw new IllegalArgumentException("Client Id is missing");
            }
            if (Util.isEmpty(authConfig.getRedirectUri())) {
                throw new IllegalArgumentException("Redirect Uri is missing");
            }
        }

        @NonNull
        Intent createIntent(final Context context) {
            validateConfig(context);
            Context appContext = context.getApplicationContext();
            Intent intent = new Intent(appContext, AuthActivity.class);
            intent.putExtra("com.quatador.mobile.platform.phoenix.core.OriginData", "app");
            if (Util.isEmpty(customQueryParams)) {
                customQueryParams = new HashMap<>();
            }
            if (!TextUtils.isEmpty(loginHint)) {
                customQueryParams.put("login_hint", loginHint);
            }

            if (!TextUtils.isEmpty(specId)) {
                customQueryParams.put("specId", specId);
            }
            customQueryParams.put("prompt", this.prompt);

            intent.putExtra("com.quatador.mobile.platform.phoenix.core_CustomQueryParams", customQueryParams);
            intent.putExtra("com.quatador.mobile.platform.phoenix.corelaunched_sign_in_from_setting", signInFromSettings);
            if (phoneNumberHint != null && !phoneNumberHint.isEmpty()) {
                intent.putExtra("com.quatador.mobile.platform.phoenix.core_PhoneNumberHint", phoneNumberHint);
            }
            return intent;
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
            if (!TextUtils.isEmpty(loginHint) && (authManager.getAccount(loginHint) == null || !authManager.getAccount(loginHint).isActive())) {
                return createIntent(context);
            }

            if (!authManager.getAllAccountSessions().isEmpty()) {
                return new Intent(context, AccountPickerActivity.class);
            } else {
                return createIntent(context);
            }
        }
    }

    /**
     * This class enables you to adhere to the highly customizable sign up model. The developer will have the ability to
     * specify which type of sign up UX they want to use.
     */
    public static class SignUp extends AuthIntentBuilder {
        public static final String SPEC_ID_GPST = "usernameregpst";
        public static final String SPEC_ID_PROG_REG_WITH_PHONE = "phoneregwithnodata";

        public SignUp() {
            super();
            this.prompt = "create";
        }

        SignUp setCustomQueryParams(HashMap<String, String> queryParams) {
            this.customQueryParams = queryParams;
            return this;
        }

        @Override
        @NonNull
        public Intent build(@NonNull Context context) {
            return createIntent(context);
        }

        Intent toIntent(Context context) {
            return createIntent(context);
        }

        /**
         * Set a phone number to be pre-populated in the sign-up screen.
         */
        @NonNull
        public SignUp setPhoneNumberHint(@NonNull String phoneNumberHint) {
            this.phoneNumberHint = phoneNumberHint;
            return this;
        }

        /**
         * Set specId for choosing using quick registration or progressive registration.
         */
        @NonNull
        public SignUp setSpecId(@NonNull String specId) {
            this.specId = specId;
            return this;
        }
    }

    /**
     * This class enables you to adhere to the highly customizable sign in model. The developer will have the ability to
     * specify which type of sign in UX they want to use.
     */
    public static class SignIn extends AuthIntentBuilder {
        public SignIn() {
            super();
            this.prompt = "login";
        }

        SignIn setSignInFromSettings() {
            this.signInFromSettings = true;
            return this;
        }

        Intent toIntent(Context context) {
            return createIntent(context);
        }

        /**
         * Set login hint for login-hint sign in.
         */
        @NonNull
        public SignIn setLoginHint(@NonNull String loginHint) {
            this.loginHint = loginHint;
            return this;
        }

        SignIn setCustomQueryParams(HashMap<String, String> queryParams) {
            this.customQueryParams = queryParams;
            return this;
        }
    }
}
