/*
 * Shows the stored accounts so the user can pick one, and hands the choice back to the caller
 * through setResult. The list comes from AccountPickerAdapter, which calls back into this activity
 * when a row is tapped, when add-account is tapped, and when it finds no accounts. A tap may first
 * have to pass an app-lock check by biometrics or device credential. The chosen username is kept
 * in selectedUserName, saved across recreation, and used to look the account up again once the
 * check passes. Enabling the account runs on an AsyncTask, and its listener moves back to the UI
 * thread to dismiss the progress dialog and then finish or show an error.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.Set;

public class AccountPickerActivity extends ThemedActivity
        implements AccountPickerAdapter.Callback {

    /**
     * Assigned in onCreate before setupRecyclerView, because the adapter reads accounts from it as
     * soon as it is constructed.
     */
    IAuthManager authManager;
    AccountPickerAdapter adapter;
    /**
     * Created on the first showProgressDialog call and reused after that, so at most one progress
     * dialog exists per activity.
     */
    Dialog progressDialog;
    /**
     * Number of accounts at the end of onCreate, compared with the current count in
     * checkAccountChanges.
     */
    int initialAccountCount;
    /**
     * Username of the last tapped account. After the lock check the account is looked up again by
     * this name rather than through a held reference, and the name survives recreation through the
     * saved instance state.
     */
    String selectedUserName;
    Toolbar toolbar;

    /**
     * Hides the action bar's own title and home button and shows the picker title in the layout's
     * custom title view.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.phoenix_account_picker));
    }

    /**
     * Reloads the whole list from the auth manager. If that load finds no accounts, the adapter
     * calls onNoAccountsFound and the activity finishes.
     */
    void refreshAccounts() {
        adapter.notifyAccountSetChanged();
    }

    // On SDK <= 19, finish with the first account if the number of accounts changed since creation.
    void checkAccountChanges() {
        Set<IAccount> currentAccounts = authManager.getAllAccounts();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT
                && initialAccountCount != currentAccounts.size()
                && currentAccounts.size() > 0 ) {
            // The account returned is whichever one the set's iterator yields first. For example,
            // created with 2 accounts and now seeing 3, the picker finishes with that first
            // account. An unchanged count or an empty set leaves the picker open.
            IAccount account = currentAccounts.iterator().next();
            finishWithResult(Activity.RESULT_OK, AuthHelper.buildResultIntent(account));
        }
    }

    @Override
    public void onAccountSelected(int position, IAccount account) {
        // Stored before any lock prompt so that the later success paths (onActivityResult with
        // request 10000, or the biometric callback) can find the same account again.
        selectedUserName = account.getUserName();
        // The lock check applies only on Lollipop and above. Below that, or when the lock is
        // inactive, the account is enabled at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && AppLockHelper.getInstance().isAccountLockActive(this)) {
            launchAuthFlow(AppLockHelper.getInstance());
        } else {
            enableAccount(account);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9001 is the request code used by both onAddAccount and onSignInWithLoginHint.
        if (requestCode == 9001) {
            if (resultCode == Activity.RESULT_OK) {
                PhoenixAnalytics.getInstance().logEvent("phnx_account_picker_sign_in_success", null);
                // The sign-in result data is passed through unchanged as the picker's own result.
                finishWithResult(Activity.RESULT_OK, data);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                PhoenixAnalytics.getInstance().logEvent("phnx_account_picker_sign_in_cancel", null);
                // Finish immediately if user cancelled from adding account while account picker does not have accounts
                if (adapter.getAccountCount() == 0) {
                    finishWithResult(resultCode, null);
                }
            } else if (resultCode == 9001) {
                PhoenixAnalytics.getInstance().logEvent("phnx_account_picker_sign_in_error", null);
                if (adapter.getAccountCount() == 0) {
                    finishWithResult(resultCode, null);
                }
            }
        } else if (requestCode == 10000) {
            if (resultCode == Activity.RESULT_OK) {
                // If no account with that username remains, enableAccount receives the lookup
                // result and returns early when it is null.
                IAccount account = ((AuthManager) AuthManager.getInstance(this)).findAccountByUsername(selectedUserName);
                enableAccount(account);
            }
        }
    }

    @Override
    public void onAddAccount() {
        PhoenixAnalytics.getInstance().logEvent("phnx_account_picker_sign_in_start", null);
        Intent addAccountIntent = new Auth.SignIn().toIntent(this);
        // Marks the sign-in flow as started from the account picker.
        addAccountIntent.putExtra("com.quatador.mobile.platform.phoenix.core.OriginData", "account_picker");
        startActivityForResult(addAccountIntent, 9001);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_accounts);
        toolbar = findViewById(R.id.phoenix_toolbar);
        setupToolbar();
        authManager = AuthManager.getInstance(this);
        // Must follow the authManager assignment, because the adapter constructor loads accounts
        // immediately. If none are found, onNoAccountsFound calls finish while onCreate is still
        // running.
        setupRecyclerView((RecyclerView) findViewById(R.id.phoenix_manage_accounts_list));
        PhoenixAnalytics.getInstance().logEvent("phnx_account_picker_start", null);
        // Counted after the adapter's first load; checkAccountChanges compares against this value.
        initialAccountCount = authManager.getAllAccounts().size();
    }

    @Override
    public void onNoAccountsFound() {
        // Also reached from the adapter constructor during onCreate. It finishes without calling
        // setResult, so the caller gets the default RESULT_CANCELED.
        finish();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the tapped username so a lock result that arrives after recreation can still
        // find its account.
        selectedUserName = savedInstanceState.getString("saved_user_name");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up accounts added or removed while another screen, such
        // as sign-in, was in front.
        refreshAccounts();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("saved_user_name", selectedUserName);
        super.onSaveInstanceState(outState);
    }

    public void onSignInWithLoginHint(String loginHint) {
        PhoenixAnalytics.getInstance().logEvent("phnx_account_picker_sign_in_start", null);
        Intent signInIntent = new Auth.SignIn().setLoginHint(loginHint).toIntent(this);
        signInIntent.putExtra("com.quatador.mobile.platform.phoenix.core.OriginData", "account_picker");
        startActivityForResult(signInIntent, 9001);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs before onResume, so the count check on old SDKs sees the accounts before
        // the list reloads.
        checkAccountChanges();
    }

    @Override
    protected void onStop() {
        super.onStop();
        safeDismissProgressDialog();
    }

    protected void safeDismissProgressDialog() {
        // Dismisses only while the activity is not finishing and the dialog exists and is showing.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showProgressDialog() {
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = CustomDialogHelper.generateProgressDialog(this);
                // Stops the user from closing the dialog by tapping outside it while the enable
                // task runs.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } else {
                progressDialog.show();
            }
        }
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        adapter = new AccountPickerAdapter(this, authManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void finishWithResult(int resultCode, Intent resultData) {
        // Every exit through this method logs the end event before setting the result and
        // finishing.
        PhoenixAnalytics.getInstance().logEvent("phnx_account_picker_end", null);
        setResult(resultCode, resultData);
        finish();
    }

    private void launchAuthFlow(AppLockHelper appLockHelper) {
        // On Q and above a biometric prompt is used, and its success callback enables the account.
        // Older versions open the device-credential screen, whose result returns to
        // onActivityResult with request code 10000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appLockHelper.authenticateWithBiometrics(this, createBiometricCallback(this));
        } else {
            appLockHelper.confirmDeviceCredential(this, 10000);
        }
    }

    @VisibleForTesting
    AccountEnableTask createEnableTask() {
        return new AccountEnableTask();
    }

    @VisibleForTesting
    void enableAccount(IAccount account) {
        // A null account, for example a username that is no longer found, is ignored without
        // showing the progress dialog.
        if (account == null) { return; }

        showProgressDialog();
        PhoenixAnalytics.getInstance().logEvent("phnx_account_picker_select_account_start", null);
        AccountEnableListener resultListener = new AccountEnableListener() {
            @Override
            public void onError(AccountEnableError error) {
                // GENERAL_ERROR is logged with code 2 and any other error with code 5.
                Map<String, Object> data = ErrorMapper.buildErrorMap(null, error == AccountEnableError.GENERAL_ERROR ? 2 : 5);
                PhoenixAnalytics.getInstance().logEvent("phnx_account_picker_select_account_error", data);
                // The listener can be called from the task's background thread, so the dialog,
                // list and error dialogs are updated on the UI thread.
                runOnUiThread(() -> {
                    safeDismissProgressDialog();
                    refreshAccounts();
                    // A network error shows the generic network dialog. Any other error shows the
                    // unable-to-use dialog, which offers to sign in again.
                    if (error == AccountEnableError.NETWORK_ERROR) {
                        AuthDialogs.showNetworkErrorDialog(
                                AccountPickerActivity.this,
                                getString(R.string.phoenix_unable_to_use_this_account)
                        );
                    } else {
                        showUnableToUseDialog(account.getUserName());
                    }
                });
            }

            @Override
            public void onSuccess() {
                PhoenixAnalytics.getInstance().logEvent("phnx_account_picker_select_account_success", null);
                // The profile fetch is started but not awaited; the activity finishes with its
                // result right after. The account is cast to AccountSession here.
                fetchUserInfo((AccountSession) account);
                // Records the chosen account as the current one before the result is returned.
                PhoenixUtils.setCurrentAccountId(getApplicationContext(), account.getUserName());
                runOnUiThread(() -> {
                    safeDismissProgressDialog();
                    Intent resultIntent = AuthHelper.buildResultIntent(account);
                    finishWithResult(Activity.RESULT_OK, resultIntent);
                });
            }
        };

        // The argument order must match the casts in AccountEnableTask.doInBackground: activity,
        // then account, then listener. Any other order fails with a ClassCastException.
        createEnableTask().execute(this, account,  resultListener);
    }

    private void fetchUserInfo(final AccountSession account) {
        PhoenixAnalytics.getInstance().logEvent("phnx_account_picker_fetch_user_info_start", null);
        // Only a successful fetch touches the UI, by refreshing the list on the UI thread; a
        // failed fetch is only logged.
        account.fetchUserProfile(this, new ResultCallback() {
            @Override
            public void onError(final int errorCode, final String errorDescription) {
                PhoenixAnalytics.getInstance().logEvent("phnx_account_picker_fetch_user_info_error", null);
            }

            @Override
            public void onSuccess() {
                PhoenixAnalytics.getInstance().logEvent("phnx_account_picker_fetch_user_info_success", null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshAccounts();
                    }
                });
            }
        });
    }

    /**
     * Continue restarts sign-in with this username as the login hint; Cancel only closes the
     * dialog.
     */
    void showUnableToUseDialog(String userName) {
        final Dialog dialog = new Dialog(this);
        CustomDialogHelper.generateTwoVerticalButtonDialog(
                dialog,
                getString(R.string.phoenix_unable_to_use_this_account),
                getString(R.string.phoenix_invalid_refresh_token_error),
                getString(R.string.phoenix_continue),
                v -> {
                    dialog.dismiss();
                    onSignInWithLoginHint(userName);
                },
                getString(R.string.phoenix_cancel),
                v -> {
                    dialog.dismiss();
                }
        );
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Runs on the AsyncTask's background thread. Each path ends in exactly one listener call,
     * either directly or through the session's own enableAccount.
     */
    private void enableAccountWithFallback(Context context, IAccount account, AccountEnableListener listener) {
        AccountSession accountSession = (AccountSession) account;
        // When the session has no refresh token, SSO is attempted before the checks that follow.
        if (TextUtils.isEmpty(accountSession.getRefreshToken())) {
            new SSOManager().performSso(context, account);
        }

        // An inactive session fails with GENERAL_ERROR and no enable attempt is made.
        if (!accountSession.isActive()) {
            listener.onError(AccountEnableListener.AccountEnableError.GENERAL_ERROR);
            return;
        }

        // A session that already holds an access token counts as enabled at once. Otherwise the
        // session is asked to enable itself, and its outcome is forwarded to the listener.
        if (accountSession.hasAccessToken()) {
            listener.onSuccess();
        } else {
            accountSession.enableAccount(context, new AccountEnableListener() {
                @Override
                public void onError(AccountEnableError error) {
                    listener.onError(error);
                }

                @Override
                public void onSuccess() {
                    listener.onSuccess();
                }
            });
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    BiometricPrompt.AuthenticationCallback createBiometricCallback(Activity activity) {
        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                IAccount account = ((AuthManager) AuthManager.getInstance(activity)).findAccountByUsername(selectedUserName);
                enableAccount(account);
            }
        };
    }

    @VisibleForTesting
    static class AccountEnableTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... objects) {
            AccountPickerActivity activity = (AccountPickerActivity)objects[0];
            IAccount account = (IAccount)objects[1];
            AccountEnableListener listener = (AccountEnableListener)objects[2];
            // Receives the application context, not the activity itself.
            activity.enableAccountWithFallback(activity.getApplicationContext(), account, listener);
            return null;
        }
    }
}
