/*
 * Lists every account from the auth manager through an AccountSwitcherAdapter and routes taps on
 * its rows to other screens. The list reloads on each resume and, while the activity is resumed,
 * whenever the SSO-finished broadcast arrives. Each reload also clears a current account that is
 * no longer stored, and closes the screen when no accounts remain. Tapping an account only closes
 * the switcher, and a successful sign-in started from here closes it too.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AccountSwitcherActivity extends ThemedActivity implements AccountTapListener {

    private IAuthManager authManager;
    private RecyclerView accountRecycler;
    AccountSwitcherAdapter adapter;
    /**
     * The same list instance is handed to the adapter in onCreate; reloadAccounts clears and
     * refills it in place.
     */
    private ArrayList<IAccount> accounts;
    Toolbar toolbar;
    /**
     * Non-null only between onResume and onPause.
     */
    BroadcastReceiver ssoReceiver;

    public static class IntentBuilder {

        /**
         * One intent is held and reused, so build sets its target class and returns the same
         * object on every call.
         */
        private Intent intent;

        public IntentBuilder() {
            intent = new Intent();
        }

        public Intent build(Context context) {
            intent.setClass(context, AccountSwitcherActivity.class);
            return intent;
        }
    }

    private void removeStaleCurrentAccount() {
        AuthManager authManager = (AuthManager) AuthManager.getInstance(getApplicationContext());
        String currentUser = CurrentAccount.get(getApplicationContext());
        // Because && binds tighter than ||, this clears the current account when the list is
        // empty, or when a current user is set but is not among the accounts. For example, no
        // accounts means clear; current user "a" missing from two stored accounts means clear; no
        // current user with accounts present means no change.
        if (accounts.size() == 0 || currentUser != null && !accounts.contains(authManager.getAccount(currentUser))) {
            CurrentAccount.set(getApplicationContext(), null);
            // Only an empty list closes the screen. A stale current user with accounts remaining
            // just gets cleared, and the switcher stays open.
            if (accounts.size() == 0) {
                finish();
            }
        }
    }

    private void setupToolbar() {
        toolbar = findViewById(com.quatador.mobile.switcher.R.id.phoenix_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @VisibleForTesting
    void reloadAccounts() {
        accounts.clear();
        accounts.addAll(authManager.getAllAccounts());
        // The stale check runs against the fresh list before the adapter is updated, and the
        // adapter update still happens even if that check called finish.
        removeStaleCurrentAccount();
        adapter.updateAccounts(accounts);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 9000 is the request code from onTapSignIn; a successful sign-in closes the switcher, and
        // every other result is only passed to super.
        if (requestCode == 9000 && resultCode == Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(com.quatador.mobile.switcher.R.layout.phoenix_switcher_activity);
        setupToolbar();
        accountRecycler = findViewById(com.quatador.mobile.switcher.R.id.phoenix_account_switcher_recycler);
        authManager =  AuthManager.getInstance(this);

        // Copied into a mutable list because reloadAccounts later clears and refills it.
        accounts = new ArrayList<>(authManager.getAllAccounts());
        adapter = new AccountSwitcherAdapter(accounts, AccountSwitcherAdapter.AdapterType.ACCOUNT_SWITCHER);
        accountRecycler.setAdapter(adapter);
        accountRecycler.setLayoutManager(new LinearLayoutManager(this));
        adapter.setListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the
        // activity is resumed.
        unregisterReceiver(ssoReceiver);
        ssoReceiver = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadAccounts();

        ssoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads are skipped once the activity is finishing.
                if (intent.getAction().equals("com.quatador.mobile.phoenix.accounts.sso.finished")) {
                    if (!isFinishing()) {
                        reloadAccounts();
                    }
                }
            }
        };
        registerReceiver(ssoReceiver, new IntentFilter("com.quatador.mobile.phoenix.accounts.sso.finished"));
    }

    // Implement AccountTapListener
    @Override
    public void onTapAccount(IAccount acc) {
        // Only closes the screen and sets no result.
        finish();
    }

    @Override
    public void onTapAccountInfo(IAccount acc) {
        Intent intent = new com.quatador.mobile.platform.phoenix.core.IntentBuilder.AccountInfoActivityIntent(acc.getUserName()).build(this);
        startActivity(intent);
    }

    @Override
    public void onTapAccountKey(IAccount acc) {
        Intent intent = new com.quatador.mobile.platform.phoenix.core.IntentBuilder.AccountKeyActivityIntent(acc.getUserName()).build(this);
        startActivity(intent);
    }

    @Override
    public void onTapInvalidAccount(String userName) {
        AuthDialogs.showInvalidTokenDialog(this, userName);
    }

    @Override
    public void onTapManageAccount() {
        // Opens account management configured to close when an account is added, under request
        // code 4321.
        Intent intent = new com.quatador.mobile.platform.phoenix.core.IntentBuilder.ManageAccountsActivityIntent().enableDismissOnAddAccount().build(this);
        startActivityForResult(intent, 4321);
    }

    @Override
    public void onTapSignIn() {
        Intent signInIntent = new Auth.SignIn().build(this);
        startActivityForResult(signInIntent, 9000);
    }
}
