/*
 * A short-lived screen that fetches the legal links through LegalLinksTask and opens either the
 * terms link or the privacy link in a custom tab, then finishes. The launch-type extra picks the
 * link and defaults to terms. isLinkLaunched is set before the tab starts and is saved across
 * recreation, so the link is fetched only once and the next onResume closes the activity. Fetch
 * errors, a bad URL and a missing browser each show a dialog or a toast, and analytics carries a
 * numeric error code.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import java.util.HashMap;
import java.util.Map;

public class TermsAndPrivacyActivity extends ThemedActivity {
    private static final String LEGAL_LAUNCH_TYPE = "com.quatador.mobile.platform.phoenix.core.TermsAndPrivacyActivity.LegalLaunchType";
    private static final String EXTRA_USER_NAME = "com.quatador.mobile.platform.phoenix.core.TermsAndPrivacyActivity.UserName";
    /**
     * Launch type for terms. Any other value of the extra is treated as privacy.
     */
    private static final int TOS = 100;
    private static final int ERROR_TYPE_NETWORK = 1;
    private static final int ERROR_TYPE_PARSE = 2;

    boolean isLinkLaunched = false;

    @Override
    public void finish() {
        PhoenixAnalytics.getInstance().logEvent("phnx_legal_end", null);
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the flag so that a recreated instance neither fetches again nor stays open after
        // the tab was shown.
        outState.putBoolean("saved_is_launched", isLinkLaunched);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tos_privacy_activity);
        // A restored instance restores the launched flag and fetches the link only if it was not yet launched.
        if (savedInstanceState != null) {
            isLinkLaunched = savedInstanceState.getBoolean("saved_is_launched");
        }
        if (!isLinkLaunched) {
            fetchLegalLink();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, while the asynchronous fetch is still pending
        // and the flag is false. Only a resume after the tab was launched finishes the activity.
        if (isLinkLaunched) {
            finish();
        }
    }

    void fetchLegalLink() {
        final int launchType = getIntent().getIntExtra(LEGAL_LAUNCH_TYPE, TOS);

        String userName = getIntent().getStringExtra(EXTRA_USER_NAME);

        PhoenixAnalytics.getInstance().logEvent(launchType == TOS ? "phnx_legal_terms_start" : "phnx_legal_privacy_start", null);
        LegalLinksTask.LegalLinksCallback callback = new LegalLinksTask.LegalLinksCallback() {
            @Override
            public void onResult(LegalLinks legalLinks) {
                // The result is posted to the UI thread before the tab is opened. onError can call
                // showLinkError directly because showLinkError posts its own dialog to the UI
                // thread.
                runOnUiThread(() -> {
                    if (launchType == TOS) {
                        openLegalLink(legalLinks.getUtosUrl());
                    } else {
                        openLegalLink(legalLinks.getPrivacyUrl());
                    }
                });
            }

            @Override
            public void onError(int errorType) {
                showLinkError(errorType);
            }
        };
        new LegalLinksTask(callback).execute(this, userName);
    }

    /**
     * Launch chrome custom tabs for legal links
     *
     * @param finalUrl Url for Tos or Privacy, taken from response of LegalLinksTask
     */
    void openLegalLink(String finalUrl) {
        // In case we get an invalid url
        if (!Patterns.WEB_URL.matcher(finalUrl).matches()) {
            // A response URL that does not match Patterns.WEB_URL shows a retry dialog and logs
            // error code 6, and no tab is opened.
            AuthDialogs.showDialogAndMaybeFinish(this, getString(R.string.phoenix_try_again_error), true);
            Map<String, Object> params = new HashMap<>();
            params.put("error_code", 6);
            params.put("p_e_msg", "We received an invalid url for the tos or privacy link");
            PhoenixAnalytics.getInstance().logEvent("phnx_legal_link_retrieval_failure", params);
            return;
        }

        // Log anaytics event we have a legal link
        PhoenixAnalytics.getInstance().logEvent("phnx_legal_link_retrieval_success", null);
        // The tab toolbar takes the theme's phoenixToolbarColor, resolved through references. The
        // flag is set before startActivity, so even a failed launch counts as launched.
        Uri uri = Uri.parse(finalUrl);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.phoenixToolbarColor, typedValue, true);
        int tabColor = typedValue.data;
        builder.setToolbarColor(tabColor);
        CustomTabsIntent customTabsIntent = builder.build();
        //Set flag so we don't reload the url is user taps back.
        isLinkLaunched = true;
        // Targets the package found for this URL, so the intent goes to that browser.
        String packageName = UiUtils.CustomTabsUtils.findCustomTabsPackage(this, finalUrl);
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.intent.setData(uri);
        customTabsIntent.intent.putExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE, CustomTabsIntent.NO_TITLE);
        // FLAG_ACTIVITY_NO_HISTORY keeps the tab out of the back stack once the user leaves it.
        customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            startActivity(customTabsIntent.intent);
        } catch (IllegalArgumentException | ActivityNotFoundException ex) {
            String error = "Exception because there are no browser on the device" + ex;
            // With no browser to handle the intent, a toast is shown and the activity finishes.
            Toast.makeText(this, getString(R.string.phoenix_no_browser_available), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Maps an error type to a message and an analytics code: network gives 2, parse gives 3, and
     * any other type gives 1. The invalid-URL case in openLegalLink uses 6.
     */
    void showLinkError(int errorType) {
        Map<String, Object> params = new HashMap<>();
        String errorMsg;
        if (errorType == ERROR_TYPE_NETWORK) {
            errorMsg = getString(R.string.phoenix_no_internet_connection);
            params.put("error_code", 2);
            params.put("p_e_msg", "No Network");
        } else if (errorType == ERROR_TYPE_PARSE) {
            errorMsg = getString(R.string.phoenix_try_again_error);
            params.put("error_code", 3);
            params.put("p_e_msg", "Unable to parse server response to get final link");
        } else {
            errorMsg = getString(R.string.phoenix_try_again_error);
            params.put("error_code", 1);
            params.put("p_e_msg", "Something went wrong");
        }
        PhoenixAnalytics.getInstance().logEvent("phnx_legal_link_retrieval_failure", params);
        runOnUiThread(() -> AuthDialogs.showDialogAndMaybeFinish(this, errorMsg, true));
    }
}
