/*
 * Lists the signed-in accounts and lets the user add accounts by signing in, turn accounts on or
 * off, and remove them in edit mode, then reports what changed to the caller. Launch is refused
 * unless a launch-gate flag arrives in the intent or in saved state. Adapter callbacks start each
 * flow: enabling may first pass a device lock, which is a biometric prompt from Q on or a
 * credential screen below it, and both outcomes end in handleDeviceLockResult. Disabling and
 * removing run on a thread pool and finish in listeners that post back to the UI thread. Added and
 * removed usernames live in two lists, kept across re-creation, that finish() returns with
 * RESULT_OK once the view model's change flag is set, while an optional ResultReceiver gets a code
 * and username as each flow proceeds.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;

import java.util.ArrayList;

/**
 * Activity to display the list of all accounts the user is currently logged in.
 * Can be launched standalone to do so or for result to allow the user to quickly
 * change or add the account they desire to work on.
 */

public class ManageAccountsActivity extends ThemedActivity implements ManageAccountsAdapter.Callback, DialogInterface.OnDismissListener {
    /**
     * onActivityResult uses these two codes to route the sign-in result and the device-credential
     * result, so they must differ.
     */
    private static final int REQUEST_CODE_SIGN_IN = 9000;
    private static final int REQUEST_CODE_DEVICE_LOCK = 10000;

    /**
     * Keys and value of the Intent that finish() sets as the result once the view model reports a
     * change; the private constructor keeps it from being instantiated.
     */
    public static class Results {
        private Results() {
        }

        /**
         * Result key set to {@link #RESULT_ACCOUNT_CHANGED} when an account was added, removed or modified in this activity.
         */
        public static final String KEY_ACCOUNT_CHANGE_RESULT = "account_change_result";
        /**
         * List of accounts recently removed in the ManageAccountsActivity
         */
        public static final String KEY_REMOVED_ACCOUNTS_LIST = "removed_accounts_list";

        /**
         * List of accounts recently added in the ManageAccountsActivity
         */
        public static final String KEY_ADDED_ACCOUNTS_LIST = "added_accounts_list";
        /**
         * Value of the result {@link #KEY_ACCOUNT_CHANGE_RESULT}
         */
        public static final int RESULT_ACCOUNT_CHANGED = 1;
    }

    /**
     * Called each time onboarding is shown; protected so a subclass can supply its own view.
     */
    protected ManageAccountsOnboardingView getManageAccountsOnboardingView() {
        return new ManageAccountsOnboardingView();
    }

    Toolbar toolbar;
    ToolTipWindow toolTipWindow;
    ManageAccountsAdapter adapter;
    IAuthManager authManager;

    /**
     * Created lazily in showProgressDialog and reused, so the enable, disable and remove flows all
     * share this one dialog.
     */
    Dialog progressDialog;

    /**
     * Obtained from ViewModelProviders, so the dismiss flag, change flag and receiver outlive
     * configuration changes, while the two lists travel through the saved-state Bundle.
     */
    ManageAccountsViewModel viewModel;

    // User names of the accounts added and removed during this activity
    ArrayList<String> removedAccounts;
    /**
     * markAccountAdded and markAccountRemoved keep each name in at most one of these lists and
     * never add a duplicate.
     */
    ArrayList<String> addedAccounts;

    // Keep track of currently toggled account on/off position
    int toggledAccountPosition;
    /**
     * Not saved in the Bundle, so after re-creation it is null and handleDeviceLockResult falls
     * back to toggledAccountPosition.
     */
    private IAccount toggledAccount;

    /**
     * Chooses whether the edit menu item starts or ends edit mode.
     */
    private boolean editMode;
    protected MenuItem mEditMenuItem;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean launchGate;

        // if the Manage account activity is re-created during config change
        // reinitialize the data members with their previous live values
        if(savedInstanceState != null) {
            // onSaveInstanceState always writes this as true, so a re-created instance passes the
            // gate below.
            launchGate = savedInstanceState.getBoolean("internal_launch_gate");
            toggledAccountPosition = savedInstanceState.getInt("internal_toggled_account_position");
            removedAccounts = savedInstanceState.getStringArrayList(Results.KEY_REMOVED_ACCOUNTS_LIST);
            addedAccounts = savedInstanceState.getStringArrayList(Results.KEY_ADDED_ACCOUNTS_LIST);
            // getStringArrayList returns null when the key is absent; empty lists keep the mark
            // methods and finish() from ever seeing null.
            if(removedAccounts == null) removedAccounts = new ArrayList<>();
            if(addedAccounts == null) addedAccounts = new ArrayList<>();
        } else {
            removedAccounts = new ArrayList<>();
            addedAccounts = new ArrayList<>();
            // On a fresh launch the gate comes only from the intent extra, and a missing extra
            // means false.
            launchGate = getIntent().getBooleanExtra("internal_launch_gate", false);
        }
        // Ensure activity is launched only through IntentBuilder.ManageAccountsActivityIntent
        if (!launchGate) {
            // Thrown before setContentView, so a launch without the flag shows no UI.
            throw new UnsupportedOperationException("Please initialize ManageAccountsActivity via IntentBuilder.ManageAccountsActivity");
        }

        PhoenixAnalytics.getInstance().logEvent("phnx_manage_accounts_start", null);

        setContentView(R.layout.activity_manage_accounts);
        viewModel = ViewModelProviders.of(this).get(ManageAccountsViewModel.class);
        // Re-applied from the same intent on every onCreate, so the view model values stay
        // consistent after re-creation.
        viewModel.setShouldDismissOnAddAccount(getIntent().getBooleanExtra("dismiss_when_new_account_added", false));
        // The receiver is null when the extra is absent; sendResultToReceiver checks for that.
        viewModel.setResultReceiver(getIntent().getParcelableExtra("com.quatador.mobile.platform.phoenix.core.ManageAccountsActivity.RESULT_RECEIVER_EXTRA"));
        toolbar = findViewById(R.id.phoenix_toolbar);
        setupToolbar();

        // Must be set before setupRecyclerView, since the adapter is built with it.
        authManager = AuthManager.getInstance(this);

        // Setup ToolTip Window
        toolTipWindow = new ToolTipWindow(this);

        // Setup Recycler view and its associated items
        setupRecyclerView(findViewById(R.id.phoenix_manage_accounts_list));
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Goes through the overridden finish(), so the navigation button also delivers the change
        // result.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        adapter = new ManageAccountsAdapter(this, authManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The preference defaults to true and showManageAccountsOnboarding clears it, so
        // onboarding appears once and later starts show the edit tooltip.
        if (shouldShowOnboarding()) {
            showManageAccountsOnboarding();
        } else {
            showEditToolTip();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Closes both windows while the activity is hidden; the dialog helper does nothing if the
        // dialog is not showing.
        safeDismissProgressDialog();
        toolTipWindow.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads accounts after returning from sign-in or account info, then rebinds every row,
        // for example positions 0 to 2 when there are three items.
        refreshAccountList();
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.manage_accounts_menu, menu);
        mEditMenuItem = menu.findItem(R.id.account_edit_accounts);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.account_edit_accounts) {
            if (!editMode) {
                startEditMode();
            } else {
                endEditMode();
            }
            return true;
        }
        // Only the edit item is handled here; false leaves any other item to default handling.
        return false;
    }

    @Override
    public void onAddAccount() {
        // A null hint starts sign-in without a pre-filled username.
        onSignInWithLoginHint(null);
    }

    @Override
    public void onAccountInfoClick(IAccount account) {
        // delegate to IntentBuilder of the Phoenix SKD to handle the Account Info Page
        startActivity(new IntentBuilder.AccountInfoActivityIntent(account.getUserName()).build(ManageAccountsActivity.this));
    }

    @Override
    public void onAccountAlertClick(String key) {
        AuthDialogs.showInvalidTokenDialog(this, key);
    }

    @Override
    public void onNoAccountsFound() {
        // The change flag is set so finish() returns RESULT_OK with the lists even when no account
        // remains.
        viewModel.setAccountChanged(true);
        finish();
    }

    @Override
    public void onAccountToggled(int position, IAccount account, Runnable updateViewHolderState) {
        // Set before the outcome is known, so the caller sees a change even if the device lock is
        // later cancelled.
        viewModel.setAccountChanged(true);
        // Stored because the device-lock result arrives later, through onActivityResult or the
        // biometric callback, and handleDeviceLockResult enables this account. The position is
        // also saved across re-creation.
        toggledAccountPosition = position;
        toggledAccount = account;
        // Assumes every account passed in is an AccountSession, otherwise the cast throws
        // ClassCastException.
        if (((AccountSession) account).hasAccessToken() && account.isActive()) {
            // If the token is active, the user is trying to disable the active account
            disableAccount(account, updateViewHolderState);
        } else {
            // The version check short-circuits, so isAccountLockActive is never called below
            // Lollipop.
            boolean lockActive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    AppLockHelper.getInstance().isAccountLockActive(this);
            if (lockActive) {
                requestDeviceLock(AppLockHelper.getInstance());
            } else {
                enableAccount(account);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            handleSignInResult(resultCode, data);
        } else if (requestCode == REQUEST_CODE_DEVICE_LOCK) {
            handleDeviceLockResult(resultCode);
        } else {
            // Codes other than the two requests go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @VisibleForTesting
    void handleDeviceLockResult(int resultCode) {
        // RESULT_OK enables the account; any other code, including the RESULT_CANCELED sent by the
        // biometric callback, only logs analytics.
        if (resultCode == Activity.RESULT_OK) {
            viewModel.setAccountChanged(true);
            // Enables the account captured at toggle time, or after re-creation the account at the
            // stored position.
            enableAccount(toggledAccount != null ? toggledAccount : adapter.getAccountAt(toggledAccountPosition));
            PhoenixAnalytics.getInstance().logEvent("phnx_manage_accounts_device_lock_result_ok", null);
        } else {
            PhoenixAnalytics.getInstance().logEvent("phnx_manage_accounts_device_lock_result_not_ok", null);
            // nothing else to do, the account stays disabled and can be enabled again
        }
    }

    private void handleSignInResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // add account if new
            viewModel.setAccountChanged(true);
            // When the username extra is missing the lists and receiver are left alone, but the
            // change flag is still set and the dismiss check still runs.
            String account = data.getStringExtra("username");
            if (account != null) {
                markAccountAdded(account);
                refreshAccountList();
                sendResultToReceiver(9002, data.getStringExtra("username"));
                // The newly signed-in name becomes the current account id.
                PhoenixUtils.setCurrentAccountId(getApplicationContext(), account);
            }

            PhoenixAnalytics.getInstance().logEvent("phnx_manage_accounts_sign_in_success", null);
            // dismiss activity if the launching intent asked for it
            if (viewModel.shouldDismissOnAddAccount()) {
                finish();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            PhoenixAnalytics.getInstance().logEvent("phnx_manage_accounts_sign_in_cancel", null);
            // user canceled add account flow
            if (adapter.getAccountCount() == 0) {
                viewModel.setAccountChanged(true);
                finish();
            }
        } else if (resultCode == 9001) {
            PhoenixAnalytics.getInstance().logEvent("phnx_manage_accounts_sign_in_error", null);
        }
    }

    @VisibleForTesting
    void enableAccount(final IAccount account) {
        // The progress dialog goes up before the asynchronous enable; both callbacks dismiss it on
        // the UI thread.
        showProgressDialog();
        ((AccountSession) account).enableAccount(ManageAccountsActivity.this, new AccountEnableListener() {
            @Override
            public void onSuccess() {
                // On success the name moves to the added list, the profile is fetched again and
                // refreshes the list when it arrives, and the receiver gets 9002 before the UI
                // refresh is posted.
                markAccountAdded(account.getUserName());
                reloadAccountState((AccountSession) account);
                sendResultToReceiver(9002, account.getUserName());
                runOnUiThread(() -> {
                    safeDismissProgressDialog();
                    refreshAccountList();
                });
            }

            @Override
            public void onError(AccountEnableError error) {
                runOnUiThread(() -> {
                    safeDismissProgressDialog();
                    // Both branches refresh so the row shows the account's state after the failed
                    // attempt; a network error shows a message, while any other error offers
                    // sign-in with this username through showInvalidTokenDialog.
                    if (error == AccountEnableError.NETWORK_ERROR) {
                        refreshAccountList();
                        AuthDialogs.showNetworkErrorDialog(ManageAccountsActivity.this, getString(R.string.phoenix_unable_to_turn_on_account));
                    } else {
                        refreshAccountList();
                        showInvalidTokenDialog(account.getUserName());
                    }
                });
            }
        });
    }

    @VisibleForTesting
    void disableAccount(final IAccount account, Runnable updateViewHolderState) {
        // The progress dialog stays up until onComplete, or until the user cancels the
        // confirmation below.
        showProgressDialog();
        AccountRevokeListener accountRevokeListener = new AccountRevokeListener() {
            @Override
            public void onComplete() {
                runOnUiThread(() -> {
                    safeDismissProgressDialog();
                    markAccountRemoved(account.getUserName());
                    // The adapter supplied this runnable; it runs after the name has moved to the
                    // removed list.
                    updateViewHolderState.run();
                });
            }

            // Ask the user to confirm before the revoke continues
            @Override
            public void onUserConfirmationRequired(final Runnable callback) {
                // Continue runs the callback so the revoke proceeds; cancel never runs it and
                // instead dismisses the progress dialog and refreshes the list.
                runOnUiThread(() -> {
                    Dialog confirmationDialog = new Dialog(ManageAccountsActivity.this);
                    CustomDialogHelper.generateTwoVerticalButtonDialog(
                            confirmationDialog,
                            getString(R.string.phoenix_disable_account_dialog_title),
                            getString(R.string.phoenix_manage_accounts_remove_account_key_confirm_message),
                            getResources().getString(R.string.phoenix_disable_account),
                            v -> {
                                confirmationDialog.dismiss();
                                callback.run();
                            },
                            getString(R.string.phoenix_cancel),
                            v -> {
                                confirmationDialog.dismiss();
                                safeDismissProgressDialog();
                                refreshAccountList();
                            });
                    // The user must pick one of the two buttons, so one of the paths that
                    // dismisses the progress dialog is always taken.
                    confirmationDialog.setCancelable(false);
                    confirmationDialog.setCanceledOnTouchOutside(false);
                    confirmationDialog.show();
                });
            }
        };
        // On a pool thread, the receiver gets 9003 then 9004 with the username before the revoke
        // begins.
        ThreadPoolExecutorSingleton.getInstance().execute(() -> {
            sendResultToReceiver(9003, account.getUserName());
            sendResultToReceiver(9004, account.getUserName());
            ((AccountSession) account).revokeTokenAndNotify(ManageAccountsActivity.this, accountRevokeListener, false);
        });
    }

    private void reloadAccountState(AccountSession account) {
        // A failed fetch leaves the list as it was; a success refreshes it on the UI thread.
        account.fetchUserProfile(ManageAccountsActivity.this, new ResultCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                // errors are ignored
            }

            @Override
            public void onSuccess() {
                runOnUiThread(() -> refreshAccountList());
            }
        });
    }

    protected void safeDismissProgressDialog() {
        // isFinishing skips a closing activity, and isShowing avoids dismissing a dialog that is
        // already hidden.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    void refreshAccountList() {
        // Single entry point that every flow uses to make the adapter reload its accounts.
        adapter.notifyAccountSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the position is saved, not the toggled account, together with both lists and a true
        // gate flag for re-creation.
        outState.putInt("internal_toggled_account_position", toggledAccountPosition);
        outState.putStringArrayList(Results.KEY_REMOVED_ACCOUNTS_LIST, removedAccounts);
        outState.putStringArrayList(Results.KEY_ADDED_ACCOUNTS_LIST, addedAccounts);
        outState.putBoolean("internal_launch_gate", true);
    }

    protected void showProgressDialog() {
        if (!isFinishing()) {
            // The first call creates and configures the dialog; later calls re-show the same
            // instance, so the activity never holds more than one.
            if(progressDialog == null) {
                progressDialog = CustomDialogHelper.generateProgressDialog(this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } else {
                progressDialog.show();
            }
        }
    }

    void markAccountAdded(String account) {
        // Example: after removing "a" and then adding "a", removed goes from [a] to [] and added
        // becomes [a]; adding "a" again leaves added as [a].
        if (removedAccounts.contains(account)) {
            removedAccounts.remove(account);
        }
        if (!addedAccounts.contains(account)) {
            addedAccounts.add(account);
        }
    }

    /**
     * Mirror of markAccountAdded: for instance, adding "b" then removing it leaves added empty and
     * removed as [b].
     */
    void markAccountRemoved(String account) {
        if (addedAccounts.contains(account)) {
            addedAccounts.remove(account);
        }
        if (!removedAccounts.contains(account)) {
            removedAccounts.add(account);
        }
    }

    boolean shouldShowOnboarding() {
        // Defaults to true, so the first visit on a device shows onboarding.
        return getSharedPreferences("phoenix_preferences", MODE_PRIVATE).getBoolean("show_manage_accounts_onboarding", true);
    }

    private void showManageAccountsOnboarding() {
        ManageAccountsOnboardingView onboardingView = getManageAccountsOnboardingView();
        onboardingView.show(getSupportFragmentManager(), "");
        // The flag is cleared right after the view is shown, so onboarding does not return even if
        // it is dismissed at once.
        getSharedPreferences("phoenix_preferences", MODE_PRIVATE).edit()
                .putBoolean("show_manage_accounts_onboarding", false)
                .apply();
    }

    void showEditToolTip() {
        // Html.fromHtml turns the resource's markup into styled text; the tooltip is anchored to
        // the toolbar using an offset from an integer resource.
        Spanned text = Html.fromHtml(getResources().getString(R.string.phoenix_manage_accounts_edit_tooltip));
        toolTipWindow.showToolTip(toolbar, "Edit", text,
                getResources().getInteger(R.integer.phoenix_manage_account_edit_tooltip_offset));
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    BiometricPrompt.AuthenticationCallback createBiometricCallback() {
        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                handleDeviceLockResult(Activity.RESULT_CANCELED);
            }

            @Override
            public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result) {
                handleDeviceLockResult(Activity.RESULT_OK);
            }

            @Override
            public void onAuthenticationFailed() {
                handleDeviceLockResult(Activity.RESULT_CANCELED);
            }
        };
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dialog that reports its dismissal to this activity brings the edit tooltip back.
        showEditToolTip();
    }

    @Override
    public void onRemoveAccount(final int position, final IAccount account) {
        // Nothing is removed until the user confirms; cancel only logs and closes the dialog.
        PhoenixAnalytics.getInstance().logEvent("phnx_manage_accounts_edit_accounts_remove_start", null);
        final Dialog removeUserDialog = new Dialog(ManageAccountsActivity.this);
        CustomDialogHelper.generateTwoVerticalButtonDialog(
                removeUserDialog,
                getString(R.string.phoenix_remove_account_dialog_title),
                Html.fromHtml(getString(R.string.phoenix_remove_account_dialog, account.getUserName())),
                getString(R.string.phoenix_remove_account),
                v -> revokeAccount(position, account, removeUserDialog),
                getString(R.string.phoenix_cancel),
                v -> {
                    PhoenixAnalytics.getInstance().logEvent("phnx_manage_accounts_edit_accounts_remove_cancel", null);
                    removeUserDialog.dismiss();
                }
        );
        // The remove dialog cannot be closed by touching outside it.
        showDialogIfNotShowing(removeUserDialog);
    }

    void startEditMode() {
        PhoenixAnalytics.getInstance().logEvent("phnx_manage_accounts_edit_accounts_start", null);
        editMode = true;
        // While editing the up arrow is hidden and the menu item reads done, so the same item ends
        // edit mode.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mEditMenuItem.setTitle(getString(R.string.phoenix_manage_accounts_done));
        adapter.enterEditMode();
        // The tooltip points at the edit item, so it is closed once editing starts.
        toolTipWindow.dismiss();
    }

    void endEditMode() {
        PhoenixAnalytics.getInstance().logEvent("phnx_manage_accounts_edit_accounts_end", null);
        editMode = false;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mEditMenuItem.setTitle(getString(R.string.phoenix_manage_accounts_edit));
        adapter.exitEditMode();
    }

    private void revokeAccount(final int position, final IAccount account, final Dialog removeUserDialog) {
        removeUserDialog.dismiss();
        final String userName = account.getUserName();
        // Read before removeAccount runs; only an account that held a token goes into the removed
        // list, while a token-less one only sets the change flag.
        final boolean hadToken = ((AccountSession) account).hasAccessToken();

        AccountRevokeListener accountRevokeListener = new AccountRevokeListener() {
            @Override
            public void onComplete() {
                runOnUiThread(() -> {
                    safeDismissProgressDialog();
                    viewModel.setAccountChanged(true);
                    if (hadToken) {
                        markAccountRemoved(userName);
                    }

                    // The row is removed only while the activity is not finishing, using the
                    // position captured when the dialog opened.
                    if (!isFinishing()) {
                        adapter.removeAccountAt(position);
                    }
                });

                // Logged on the callback thread, without waiting for the posted UI work.
                PhoenixAnalytics.getInstance().logEvent("phnx_manage_accounts_edit_accounts_remove_success", null);
            }

            // Ask the user to confirm before the removal continues
            @Override
            public void onUserConfirmationRequired(final Runnable callback) {
                runOnUiThread(() -> {
                    Dialog confirmationDialog = new Dialog(ManageAccountsActivity.this);
                    CustomDialogHelper.generateTwoVerticalButtonDialog(
                            confirmationDialog,
                            getString(R.string.phoenix_remove_account_dialog_title),
                            getString(R.string.phoenix_manage_accounts_remove_account_key_confirm_message),
                            getResources().getString(R.string.phoenix_remove_account),
                            v -> {
                                confirmationDialog.dismiss();
                                callback.run();
                            },
                            getString(R.string.phoenix_cancel),
                            v -> {
                                // Cancel dismisses only the progress dialog and never runs the
                                // callback.
                                confirmationDialog.dismiss();
                                safeDismissProgressDialog();
                            });
                    confirmationDialog.setCancelable(false);
                    confirmationDialog.setCanceledOnTouchOutside(false);
                    confirmationDialog.show();
                });
            }
        };
        // Shown after the listener is built and before the pool task starts, and dismissed by
        // onComplete or by cancel.
        showProgressDialog();

        ThreadPoolExecutorSingleton.getInstance().execute(() -> {
            sendResultToReceiver(9003, account.getUserName());
            sendResultToReceiver(9004, account.getUserName());
            ((AccountSession) account).removeAccount(ManageAccountsActivity.this, accountRevokeListener);
        });
    }

    private void showDialogIfNotShowing(Dialog dialog) {
        // Skips a null dialog and never calls show on one already visible.
        if(dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private void requestDeviceLock(AppLockHelper appLockManager) {
        // From Q on the biometric prompt reports through createBiometricCallback; below it the
        // credential screen returns to onActivityResult with REQUEST_CODE_DEVICE_LOCK, so both
        // paths reach handleDeviceLockResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appLockManager.authenticateWithBiometrics(this, createBiometricCallback());
        } else {
            appLockManager.confirmDeviceCredential(this, REQUEST_CODE_DEVICE_LOCK);
        }
    }

    @VisibleForTesting
    void showInvalidTokenDialog(final String username) {
        final Dialog signInDialog = new Dialog(this);
        CustomDialogHelper.generateTwoVerticalButtonDialog(
                signInDialog,
                getString(R.string.phoenix_unable_to_turn_on_account),
                getString(R.string.phoenix_invalid_refresh_token_error),
                getString(R.string.phoenix_continue),
                v -> {
                    signInDialog.dismiss();
                    // Continue starts sign-in with this username as the login hint.
                    onSignInWithLoginHint(username);
                },
                getString(R.string.phoenix_cancel),
                v -> {
                    signInDialog.dismiss();
                }
        );
        // Unlike the other dialogs this one can be cancelled by back or an outside touch, which
        // simply leaves the account off.
        signInDialog.setCancelable(true);
        signInDialog.setCanceledOnTouchOutside(true);
        signInDialog.show();
    }

    void onSignInWithLoginHint(@Nullable String username) {
        PhoenixAnalytics.getInstance().logEvent("phnx_manage_accounts_sign_in_start", null);
        Auth.SignIn signInRequest = new Auth.SignIn();
        if (username != null) {
            signInRequest.setLoginHint(username);
        }
        Intent signInIntent = signInRequest.toIntent(ManageAccountsActivity.this);
        // Tags the request with its origin; the result returns to onActivityResult with
        // REQUEST_CODE_SIGN_IN.
        signInIntent.putExtra("com.quatador.mobile.platform.phoenix.core.OriginData", "manage_accounts");
        startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
    }

    void sendResultToReceiver(int resultCode, String username) {
        // Does nothing when no receiver was supplied; the Bundle carries only the username.
        if (viewModel.getResultReceiver() != null) {
            Bundle resultData = new Bundle();
            resultData.putString("username", username);
            viewModel.getResultReceiver().send(resultCode, resultData);
        }
    }

    /**
     * Holds state that must survive re-creation: the dismiss-on-add flag, the change flag that
     * finish() reads, and the optional receiver.
     */
    public static class ManageAccountsViewModel extends ViewModel {
        private boolean shouldDismissOnAddAccount;
        private boolean accountChanged;
        private ResultReceiver resultReceiver;

        ResultReceiver getResultReceiver() {
            return resultReceiver;
        }

        public boolean hasAccountChanged() {
            return accountChanged;
        }

        public void setAccountChanged(boolean accountChanged) {
            this.accountChanged = accountChanged;
        }

        public void setShouldDismissOnAddAccount(boolean shouldDismissOnAddAccount) {
            this.shouldDismissOnAddAccount = shouldDismissOnAddAccount;
        }

        public boolean shouldDismissOnAddAccount() {
            return shouldDismissOnAddAccount;
        }

        void setResultReceiver(ResultReceiver resultReceiver) {
            this.resultReceiver = resultReceiver;
        }
    }

    @Override
    public void finish() {
        PhoenixAnalytics.getInstance().logEvent("phnx_manage_accounts_end", null);

        // Without a change no result is set, so the caller gets the Android default of
        // RESULT_CANCELED.
        if (viewModel.hasAccountChanged()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(Results.KEY_ACCOUNT_CHANGE_RESULT, Results.RESULT_ACCOUNT_CHANGED);
            resultIntent.putStringArrayListExtra(Results.KEY_REMOVED_ACCOUNTS_LIST, removedAccounts);
            resultIntent.putStringArrayListExtra(Results.KEY_ADDED_ACCOUNTS_LIST, addedAccounts);
            setResult(Activity.RESULT_OK, resultIntent);
        }

        // Called last so the result is in place before the activity finishes.
        super.finish();
    }
}
