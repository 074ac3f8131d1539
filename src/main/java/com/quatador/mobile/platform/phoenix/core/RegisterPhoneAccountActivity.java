package com.quatador.mobile.platform.phoenix.core;

/**
 * The sign-up web flow that registers an account with a phone number (spec id
 * phoneregwithnodata).
 */
public class RegisterPhoneAccountActivity extends AuthWebViewActivity {

    @Override
    String getScreenName() {
        return "phone_reg_webview";
    }
}
