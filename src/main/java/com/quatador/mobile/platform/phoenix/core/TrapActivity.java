/*
 * Web screen that shows an interception page ("trap") for a user; the page URL and trap kind come
 * from the launching intent or from saved state. For "account" traps it appends done and tcrumb
 * parameters to the URL and clears the account's stored traps on create. For "privacy" traps,
 * backing out or a signIn/dismiss action from the page reports the dismissal through the trap
 * retriever. Page actions arrive in onMobileExchangeWithAction, which also logs analytics.
 * TrapIntentBuilder builds an intent with the extras this screen reads.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.yahoo.mobile.client.share.util.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Trap type web activity.
 * <p>
 * This is used for flows that intercept the user, like a privacy trap or an account trap.
 */
public class TrapActivity extends BaseWebViewActivity {

    /**
     * Both fields are filled in onCreate before super.onCreate runs and are written back in
     * onSaveInstanceState.
     */
    String url;
    String trapType;

    private boolean isAccountTrap() {
        return "account".equals(trapType);
    }

    private boolean isPrivacyTrap() {
        return "privacy".equals(trapType);
    }

    @Override
    Map<String, Object> getAnalyticsParams() {
        // Starts from the locale parameters and adds a type only for the two known trap kinds. Any
        // other trapType leaves the type out.
        Map<String, Object> params = PhoenixAnalytics.putLocale(null);

        if (isPrivacyTrap()) {
            PhoenixAnalytics.putType(params, "privacy");
        } else if (isAccountTrap()) {
            PhoenixAnalytics.putType(params, "account");
        }

        return params;
    }

    @Override
    String getUrl() {
        AccountSession account = (AccountSession) AuthManager.getInstance(this).getAccount(userName);
        // Only an account trap for an account that exists gets extra parameters. Privacy or
        // unknown traps load the URL unchanged.
        if (account == null || !isAccountTrap()) {
            // return original URL as no tcrumb to add
            return url;
        }

        // add tcrumb
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("done", getDismissUrl(this))
                .appendQueryParameter("tcrumb", account.getTcrumb())
                .build().toString();
    }

    @Override
    public void onBackPressed() {
        // Back moves through web history first, and only counts as cancelling the trap when there
        // is no page to return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            PhoenixAnalytics.getInstance().logEvent("phnx_trap_canceled", getAnalyticsParams());

            // An empty map means no custom query parameters are passed to the dismissal.
            handleTrapAction(this, Collections.emptyMap());

            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Saved state wins over the intent, so a recreated activity keeps the same URL and type.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("saved_url");
            trapType = savedInstanceState.getString("saved_trap_type");
        } else {
            url = getIntent().getStringExtra("url");
            trapType = getIntent().getStringExtra("trapType");
        }

        // make sure we have a url
        if (url == null) {
            // With no URL there is nothing to load, so the activity finishes before super.onCreate
            // and returns.
            finish();
            return;
        }

        super.onCreate(savedInstanceState);

        // clear account traps
        IAccount account = AuthManager.getInstance(this).getAccount(userName);
        // Opening an account trap clears that account's pending traps. The cast assumes the
        // account is an AccountSession.
        if (account != null && isAccountTrap()) {
            ((AccountSession) account).clearAccountTraps();
        }
    }

    @Override
    protected void onMobileExchangeWithAction(Context context, String action, HashMap<String,
            String> customQueryParams) {
        String analytics = null;
        // signIn dismisses a privacy trap, opens login with the page's parameters and closes this
        // screen. dismiss only reports the dismissal.
        if ("signIn".equals(action)) {
            handleTrapAction(context, customQueryParams);

            startLoginActivity(customQueryParams);
            finish();

            analytics = "phnx_trap_sign_in_start";
        } else if ("dismiss".equals(action)) {
            handleTrapAction(context, customQueryParams);
            analytics = "phnx_trap_user_acted";
        }
        // Analytics are logged only for the two recognised actions. Every action is still passed
        // on to super.
        if (!Util.isEmpty(analytics)) {
            PhoenixAnalytics.getInstance().logEvent(analytics, getAnalyticsParams());
        }

        super.onMobileExchangeWithAction(context, action, customQueryParams);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that onCreate can restore the same values after recreation.
        outState.putString("saved_url", url);
        outState.putString("saved_trap_type", trapType);

        super.onSaveInstanceState(outState);
    }

    protected void startLoginActivity(HashMap<String, String> customQueryParams) {
        Intent loginIntent;
        // Custom parameters from the page are forwarded to sign-in only when there are any.
        if (!Util.isEmpty(customQueryParams)) {
            loginIntent = new Auth.SignIn().setCustomQueryParams(customQueryParams)
                    .toIntent(this);
        } else {
            loginIntent = new Auth.SignIn().toIntent(this);
        }
        // Marks the login as started from this screen, using the name "trap".
        loginIntent.putExtra("com.quatador.mobile.platform.phoenix.core.OriginData", getScreenName());

        // Started for a result with request code 9002.
        startActivityForResult(loginIntent, 9002);
    }

    private void handleTrapAction(Context context, Map<String, String> customQueryParams) {
        // Only privacy traps are reported to the trap retriever. Account traps were already
        // cleared in onCreate.
        if (isPrivacyTrap()) {
            ((AuthManager) AuthManager.getInstance(context)).getTrapRetriever().dismissTrap(this,
                    userName, customQueryParams);
        }
    }

    @Override
    String getScreenName() {
        return "trap";
    }

    /**
     * Fluent builder for the intent that launches this activity.
     */
    static class TrapIntentBuilder {
        private String trapType;
        private String url;
        private String userName;

        public TrapIntentBuilder setTrapType(String trapType) {
            this.trapType = trapType;
            return this;
        }

        public TrapIntentBuilder setUrl(String trapUrl) {
            this.url = trapUrl;
            return this;
        }

        public TrapIntentBuilder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Intent build(Context context) {
            Intent trapIntent = new Intent(context, TrapActivity.class);
            // Empty values are left out. An intent without a URL makes onCreate finish at once.
            if (!Util.isEmpty(url)) {
                trapIntent.putExtra("url", url);
            }
            if (!Util.isEmpty(userName)) {
                trapIntent.putExtra("userName", userName);
            }
            if (!Util.isEmpty(trapType)) {
                trapIntent.putExtra("trapType", trapType);
            }
            return trapIntent;
        }
    }
}
