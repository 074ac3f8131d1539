package com.quatador.mobile.platform.phoenix.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.quatador.mobile.platform.phoenix.accountkey.R;

public class AccountKeyNotificationActivity extends AccountKeyActivity {
    public static final String SHOW_PARTIAL_SCREEN = "show_partial_screen";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_AUTH_PATH = "path";
    private String channel;
    private boolean showPartialScreen;
    View topView;


    /**
     * Parse the intent extras
     */
    private void readIntentExtras() {
        // Missing extras leave showPartialScreen false and mAuthPath and channel null.
        showPartialScreen = getIntent().getBooleanExtra(SHOW_PARTIAL_SCREEN, false);
        mAuthPath = getIntent().getStringExtra(KEY_AUTH_PATH);
        channel = getIntent().getStringExtra(KEY_CHANNEL);
    }

    /**
     * Override the parent method to apply the slide-down animation when the partial screen view component is on.
     */
    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition takes effect only when called right after finish.
        if (showPartialScreen) {
            overridePendingTransition(0, R.anim.phoenix_slide_down);
        }
    }

    @Override
    public String getScreenName() {
        return "AccountKeyNotificationActivity";
    }

    /**
     * Override the parent method
     * Add channel as param to account key api.
     */
    @Override
    protected String getUrl() {
        Uri uri = Uri.parse(super.getUrl());
        Uri.Builder builder = uri.buildUpon();
        // The channel is appended only when non-empty. The service sends "push", which adds
        // channel=push to the URL.
        if (!TextUtils.isEmpty(channel)) {
            builder.appendQueryParameter(KEY_CHANNEL, channel);
        }

        return builder.build().toString();
    }

    /**
     * Clean all the notifications created by the account
     */
    void loadAccount() {
        mIAccount = AuthManager.getInstance(this).getAccount(userName);
        if (mIAccount != null) {
            AuthNotificationUtils.cancelNotification(this, mIAccount.getGUID());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so the overridden setContentView and getUrl
        // see them if the parent calls them during creation.
        readIntentExtras();
        super.onCreate(savedInstanceState);
        if (showPartialScreen) {
            overridePendingTransition(R.anim.phoenix_slide_up, 0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the original intent, and
        // readIntentExtras would reread the old extras.
        setIntent(intent);
        readIntentExtras();
        // String.valueOf turns a missing extra into the text "null" rather than a null reference.
        userName = String.valueOf(getIntent().getStringExtra("userName"));
        loadAccount();
        loadUrl(getUrl());
    }

    @Override
    protected void onResume() {
        // Notifications for the account are cleared on every resume, before the parent's resume
        // work.
        loadAccount();
        super.onResume();
    }

    /**
     * Set the content view of the notification activity
     * Two layouts would be shown:
     * 1. Partial screen layout which contains transparent top view and web view in the bottom
     * 2. Full screen layout
     */
    @Override
    protected void setContentView() {
        if (showPartialScreen) {
            setContentViewOverridden(R.layout.phoenix_webview_partial_screen);
            // Tapping the translucent area above the web view closes the activity.
            topView = findViewById(R.id.topTranslucentView);
            topView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            super.setContentView();
        }
        //Set the window to full size
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

}
