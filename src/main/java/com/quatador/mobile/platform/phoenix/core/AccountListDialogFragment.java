/*
 * Shows the device's accounts in a dialog in one of two modes, chosen in onCreate from the
 * "triggerEvent" argument. In QR-code-scan mode the title is restyled, a hint shows the scanned
 * URL's domain, and a tapped account goes to the scan listener before the dialog closes. In
 * switcher mode the hint and logo are hidden, and taps go to the switcher listener or open account
 * screens. The list is reloaded on resume and whenever an SSO-finished broadcast arrives. The
 * receiver for that broadcast is registered in onStart and removed in onStop. In switcher mode
 * each reload also clears the stored current account if it is no longer listed.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatador.mobile.switcher.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Dialog fragment showing the list of accounts
 */
public class AccountListDialogFragment extends DialogFragment implements AccountTapListener {
    /**
     * The request codes go to the hosting activity's startActivityForResult, so the results come
     * back to that activity, not to this fragment.
     */
    public static final int ACCOUNT_SWITCHER_DIALOG_AUTH_REQUEST_CODE = 9000;
    public static final int ACCOUNT_SWITCHER_DIALOG_MANAGE_ACCOUNT_REQUEST_CODE = 4321;
    @VisibleForTesting
    TriggerEvent mTriggerEvent = TriggerEvent.SWITCHER;
    private AccountSwitcherListener mAccountSwitcherListener;
    private AccountSelectorFromScanListener mAccountSelectorFromScanListener;
    /**
     * Argument key for the scanned URL, read only in scan mode.
     */
    static final String OOB_SWITCHER_HINT_TRIGGER_URL_KEY = "url";

    @VisibleForTesting
    AccountListAdapter mAdapter;

    private BroadcastReceiver mAccountBroadcastReceiver;
    private boolean isTriggeredFromQRCodeScan = false;

    private ArrayList<IAccount> mAccountList;

    String mUrl;

    public enum TriggerEvent {
        QR_CODE_SCAN,
        SWITCHER,
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        if (arguments != null) {
            String triggerEvent = arguments.getString("triggerEvent");
            String url = arguments.getString(OOB_SWITCHER_HINT_TRIGGER_URL_KEY);

            // Any other value keeps switcher mode, and the URL argument is then ignored.
            if (triggerEvent.equals("QR_CODE_SCAN")) {
                this.mTriggerEvent = TriggerEvent.QR_CODE_SCAN;
                isTriggeredFromQRCodeScan = true;
                mUrl = url;
            }
        }
        // The mode fields are set before super.onCreate, so they are ready when onCreateDialog
        // runs.
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A theme ID of 0 means none has been set, so the default DayNight style is applied.
        if (ThemeManager.getThemeResId() == 0) {
            setUpThemeByDefault();
        } else {
            setUpThemeByThemeManager();
        }

        // Resolved after the style is applied, so the logged name is the theme actually in effect.
        String theme = UiUtils.ThemeUtils.resolveThemeAttribute(getContext(), R.attr.phoenixTheme).string.toString();
        PhoenixAnalytics.getInstance().logEvent(PhoenixAnalytics.ThemeNames.toThemeName(theme), (Map) null);
        // inflate view
        final View view = getActivity().getLayoutInflater().inflate(R.layout.phoenix_account_list_dialog, null);

        // Scan mode sets the title and list margins from oob dimensions; the dimension floats are
        // cut to whole pixels by the int casts.
        if (isTriggeredFromQRCodeScan) {
            TextView title = view.findViewById(R.id.title);
            TextView titleHint = view.findViewById(R.id.title_hint);
            RecyclerView recyclerView = view.findViewById(R.id.phnx_account_inset_recycler);

            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            titleLayoutParams
                    .setMargins((int)getResources().getDimension(R.dimen.oob_account_switcher_title_margin_left),
                            (int)getResources().getDimension(R.dimen.oob_account_switcher_title_margin_top),
                            (int)getResources().getDimension(R.dimen.oob_account_switcher_title_margin_right),
                            (int)getResources().getDimension(R.dimen.oob_account_switcher_title_margin_bottom));


            LinearLayout.LayoutParams recyclerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            recyclerLayoutParams
                    .setMargins((int)getResources().getDimension(R.dimen.oob_account_switcher_margin_left),
                            (int)getResources().getDimension(R.dimen.oob_account_switcher_margin_top),
                            (int)getResources().getDimension(R.dimen.oob_account_switcher_margin_right),
                            (int)getResources().getDimension(R.dimen.oob_account_switcher_margin_bottom));

            title.setLayoutParams(titleLayoutParams);
            recyclerView.setLayoutParams(recyclerLayoutParams);

            title.setText(getString(R.string.phoenix_account_picker));
            titleHint.setText(getString(R.string.out_of_band_switcher_hint, getOOBSwitcherHint(mUrl)));
        } else {
            // Switcher mode shows neither the hint nor the logo.
            TextView titleHint = view.findViewById(R.id.title_hint);
            titleHint.setVisibility(View.GONE);

            ImageView logo = view.findViewById(R.id.logo);
            logo.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = view.findViewById(R.id.phnx_account_inset_recycler);

        AuthManager authManager = (AuthManager) AuthManager.getInstance(getActivity());
        // Copied into a new list that is handed to the adapter and later compared in
        // setCurrentAccount.
        mAccountList = new ArrayList<IAccount>(authManager.getAllAccounts());

        // The adapter receives the trigger event so it can render rows for the active mode.
        mAdapter = new AccountListAdapter(mAccountList, mTriggerEvent);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal in scan mode, including the one that follows a tap in
        // onTapAccount.
        if (isTriggeredFromQRCodeScan && mAccountSelectorFromScanListener != null) {
            mAccountSelectorFromScanListener.onDismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list so changes made while the dialog was paused show up.
        accountsListChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        setupBroadcastReceiverForSSO();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAccountBroadcastReceiver != null && getActivity() != null) {
            // Cleared after unregistering so that a repeated onStop does not unregister the same
            // receiver twice.
            getActivity().unregisterReceiver(mAccountBroadcastReceiver);
            mAccountBroadcastReceiver = null;
        }
    }

    @Override
    public void onTapAccount(@NonNull IAccount account) {
        // In scan mode the dialog closes only when a scan listener is set; without one the tap
        // does nothing.
        if (isTriggeredFromQRCodeScan) {
            if (mAccountSelectorFromScanListener != null) {
                mAccountSelectorFromScanListener.onTapAccount(account);
                AccountListDialogFragment.this.dismiss();
            }
            return;
        }

        // The list is refreshed and the current account checked before the switcher listener is
        // told about the tap.
        accountsListChanged();

        if (mAccountSwitcherListener != null) {
            mAccountSwitcherListener.onTapAccount();
            mAccountSwitcherListener.hideView();
        }
    }

    @Override
    public void onTapAccountInfo(@NonNull IAccount account) {
        // A detached fragment has no context for building the intent, so the tap is dropped.
        if (getContext() == null) {
            return;
        }

        if (mAccountSwitcherListener != null) {
            mAccountSwitcherListener.hideView();
        }
        startActivity(new IntentBuilder.AccountInfoActivityIntent(account.getUserName()).build(getContext()));
    }

    @Override
    public void onTapAccountKey(@NonNull IAccount account) {
        if (getContext() == null) {
            return;
        }

        if (mAccountSwitcherListener != null) {
            mAccountSwitcherListener.hideView();
        }
        startActivity(new IntentBuilder.AccountKeyActivityIntent(account.getUserName()).build(getContext()));
    }

    @Override
    public void onTapInvalidAccount(@NonNull String guid) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        AuthDialogs.showInvalidTokenDialog(getActivity(), guid);
    }

    @Override
    public void onTapManageAccount() {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        if (mAccountSwitcherListener != null) {
            mAccountSwitcherListener.hideView();
        }

        Intent intent = new IntentBuilder.ManageAccountsActivityIntent().enableDismissOnAddAccount().build(getContext());
        // Started from the activity with dismiss-on-add enabled; the result arrives under the
        // manage-account request code.
        getActivity().startActivityForResult(intent, ACCOUNT_SWITCHER_DIALOG_MANAGE_ACCOUNT_REQUEST_CODE);
    }

    @Override
    public void onTapSignIn() {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        if (this.mAccountSwitcherListener != null) {
            mAccountSwitcherListener.hideView();
        }
        Intent intent = new Auth.SignIn().toIntent(getContext());
        getActivity().startActivityForResult(intent, ACCOUNT_SWITCHER_DIALOG_AUTH_REQUEST_CODE);
    }

    public void setAccountSwitcherListener(@NonNull AccountSwitcherListener accountSwitcherListener) {
        mAccountSwitcherListener = accountSwitcherListener;
    }

    public void setAccountSelectorFromScanListener(@NonNull AccountSelectorFromScanListener accountSelectorFromScanListener) {
        mAccountSelectorFromScanListener = accountSelectorFromScanListener;
    }

    /**
     * Called from onStart; each call creates a new receiver, and onStop unregisters it.
     */
    private void setupBroadcastReceiverForSSO() {
        // Setup a BroadcastReceiver to listen for SSO sync completion
        mAccountBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equals("com.quatador.mobile.phoenix.accounts.sso.finished")) {
                    accountsListChanged();
                }
            }
        };
        getActivity().registerReceiver(mAccountBroadcastReceiver, new IntentFilter("com.quatador.mobile.phoenix.accounts.sso.finished"));
    }

    /**
     * Does nothing when detached. It relies on mAdapter, which onCreateDialog creates, and in scan
     * mode it leaves the current account alone.
     */
    void accountsListChanged() {
        if (getActivity() == null) {
            return;
        }

        AuthManager authManager = (AuthManager) AuthManager.getInstance(getActivity());
        mAccountList = new ArrayList<IAccount>(authManager.getAllAccounts());

        mAdapter.updateAccounts(mAccountList);
        if (!isTriggeredFromQRCodeScan) {
            setCurrentAccount();
        }
    }

    /**
     * Returns the last two dot-separated labels of the URL's host, so the host needs at least two
     * labels. For example, "a.b.example.com" splits into four labels and gives "example.com".
     */
    String getOOBSwitcherHint(String url) {
        Uri uri = Uri.parse(url);
        String urlHost = uri.getHost();
        String[] hostStrings = urlHost.split("\\.");

        return hostStrings[hostStrings.length - 2] + "." + hostStrings[hostStrings.length - 1];
    }

    @VisibleForTesting
    void setCurrentAccount() {
        AuthManager authManager = (AuthManager) AuthManager.getInstance(getContext());
        String currentGuid = CurrentAccount.get(getContext());
        if (mAccountList.isEmpty()
                || (currentGuid != null && !mAccountList.contains(authManager.getAccount(currentGuid)))) {
            CurrentAccount.set(getContext(), null);
        }
    }

    @VisibleForTesting
    void setUpThemeByDefault() {
        // The true flag makes the style's attributes replace any already on the context theme.
        getContext().getTheme().applyStyle(R.style.Theme_Phoenix_DayNight_Default, true);
    }

    @VisibleForTesting
    void setUpThemeByThemeManager() {
        // Applies the style registered with ThemeManager, overriding existing attributes in the
        // same way.
        getContext().getTheme().applyStyle(ThemeManager.getThemeResId(), true);
    }
}
