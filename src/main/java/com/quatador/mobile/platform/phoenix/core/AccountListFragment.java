/*
 * Shows the device's accounts in a RecyclerView as a switcher panel and routes taps on them to
 * account screens, sign-in, account management or a host listener. onStart finds the RecyclerView
 * and builds the adapter over a list copied from the activity-scoped AccountModel. onResume
 * refreshes that list and registers for the SSO-finished broadcast, and onStop unregisters the
 * receiver and drops the model. Every refresh goes through accountsListChanged. It reloads the
 * model, refills the shared list in place, pushes the list to the adapter and then clears the
 * stored current account if that account is no longer listed.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;

/**
 * The Account switcher view that allows a user to switch to another account or sign into
 * a different account and see all of the recent accounts logged into this device
 */
public class AccountListFragment extends Fragment implements AccountTapListener {
    RecyclerView mRecyclerView;
    AccountSwitcherAdapter mAdapter;
    AccountModel accountModel;
    /**
     * The same list instance is handed to the adapter, so refreshes clear and refill it rather
     * than replacing it.
     */
    ArrayList<IAccount> mAccountList;
    /**
     * These request codes go to the host activity's startActivityForResult, so results arrive in
     * the activity's onActivityResult and not in this fragment's.
     */
    public static final int ACCOUNT_FRAGMENT_AUTH_REQUEST_CODE = 9000;
    public static final int ACCOUNT_FRAGMENT_MANAGE_ACCOUNT_REQUEST_CODE = 4321;
    BroadcastReceiver mAccountBroadcastReceiver;
    @Nullable
    private AccountSwitcherListener mAccountSwitcherListener;

    /**
     * Optional; every tap handler that uses it checks for null first, so without a listener the
     * taps still open their screens but nothing is hidden or notified.
     */
    public void setAccountSwitcherListener(AccountSwitcherListener accountSwitcherListener) {
        mAccountSwitcherListener = accountSwitcherListener;
    }

    /* Clears the CurrentAccount when there are no accounts or it is no longer among the listed accounts */
    private void setCurrentAccount() {
        AuthManager authManager = (AuthManager) AuthManager.getInstance(getActivity());
        String currentUsername = CurrentAccount.get(getActivity());
        // For example, with accounts [a, b] and a stored username "c", the stored value is
        // cleared. With a null stored username and a non-empty list, nothing changes. An empty
        // list always clears it.
        if(mAccountList.size() == 0 || (currentUsername != null && !mAccountList.contains(authManager.getAccount(currentUsername)))){
            CurrentAccount.set(getActivity(), null);
        }
    }


    /* Function that hooks up the AccountModel and AccountSwitcherAdapter to the RecyclerView */
    private void setupAccountModel() {
        // The model is scoped to the activity, so other fragments of the same activity share the
        // same instance.
        accountModel = ViewModelProviders.of(getActivity()).get(AccountModel.class);
        accountModel.refreshModel();
        // The model's set is copied into a new list, so clearing and refilling this list never
        // touches the model's LiveData value.
        mAccountList = new ArrayList<>(accountModel.accounts.getValue());
        mAdapter = new AccountSwitcherAdapter(mAccountList, AccountSwitcherAdapter.AdapterType.ACCOUNT_SIDEBAR_FRAGMENT);
        mAdapter.setListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // Runs after the adapter is attached so the current-account check sees the freshly loaded
        // list.
        setCurrentAccount();
    }

    /*
        We listen to SSO finished broadcasts directly since the AccountModel doesn't listen to those
        events.
     */
    private void setupBroadcastReceiverForSSO() {
        mAccountBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.quatador.mobile.phoenix.accounts.sso.finished")) {
                    accountsListChanged();
                }
            }
        };
        // The receiver is registered on the activity, and onStop unregisters it through the same
        // activity.
        this.getActivity().registerReceiver(mAccountBroadcastReceiver, new IntentFilter("com.quatador.mobile.phoenix.accounts.sso.finished"));
    }

    private void setupRecyclerView() {
        // getView() is only non-null after onCreateView, which is why this runs from onStart.
        mRecyclerView = getView().findViewById(com.quatador.mobile.switcher.R.id.phnx_account_inset_recycler);
    }

    /*
        This function is executed during onResume(), when an account is tapped or when we receive
        a SSO broadcast.
        The logic here refreshes the AccountModel since it is not the only place that changes
        the accounts.
        We also run a check to validate the CurrentAccount since it might have been set to
        an account that no longer is relevant due to the changes in accounts
     */
    public void accountsListChanged() {
        // accountModel is null after onStop, so SSO broadcasts or taps arriving before the next
        // onStart are ignored. Calls made while detached from the activity are ignored too.
        if(getActivity() != null && accountModel != null) {
            accountModel.refreshModel();
            // Clearing and refilling under the list's own lock keeps other code that locks on the
            // list from seeing it half-filled.
            synchronized (mAccountList) {
                mAccountList.clear();
                mAccountList.addAll(accountModel.accounts.getValue());
            }
            mAdapter.updateAccounts(mAccountList);
            setCurrentAccount();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedState) {
        super.onActivityCreated(savedState);

        accountModel = ViewModelProviders.of(getActivity()).get(AccountModel.class);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedState) {
        // A theme id of 0 means none was set, so the default day/night style is applied before
        // inflating.
        if(ThemeManager.getThemeResId() == 0) {
            getContext().getTheme().applyStyle(com.quatador.mobile.switcher.R.style.Theme_Phoenix_DayNight_Default,false);
        } else {
            getContext().getTheme().applyStyle(ThemeManager.getThemeResId(),false);
        }
        // Reads the name stored in the theme's phoenixTheme attribute so analytics records which
        // theme is in use.
        String themeName = UiUtils.ThemeUtils.resolveThemeAttribute(getContext(), com.quatador.mobile.switcher.R.attr.phoenixTheme).string.toString();
        PhoenixAnalytics.getInstance().logEvent(PhoenixAnalytics.ThemeNames.toThemeName(themeName), (Map) null);
        return inflater.inflate(com.quatador.mobile.switcher.R.layout.phoenix_account_fragment, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The refresh runs before registering, so the list is current before any SSO broadcast can
        // trigger another refresh. It relies on onStart having already set accountModel and the
        // adapter.
        accountsListChanged();
        setupBroadcastReceiverForSSO();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The RecyclerView must be found before setupAccountModel attaches the adapter to it.
        setupRecyclerView();
        setupAccountModel();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAccountBroadcastReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mAccountBroadcastReceiver);
            mAccountBroadcastReceiver = null;
        }
        // Dropping the model makes accountsListChanged a no-op until onStart fetches it again.
        if(accountModel != null && accountModel.accounts != null) {
            accountModel = null;
        }
    }


    @Override
    public void onTapAccountInfo(IAccount account) {
        if (getContext() == null) {
            return;
        }
        if(mAccountSwitcherListener != null){
            mAccountSwitcherListener.hideView();
        }
        // The switcher is hidden before the account-info screen for the tapped username opens.
        startActivity(new IntentBuilder.AccountInfoActivityIntent(account.getUserName()).build(getContext()));
    }

    @Override
    public void onTapAccountKey(IAccount account) {
        if (getContext() == null) {
            return;
        }
        if(mAccountSwitcherListener != null){
            mAccountSwitcherListener.hideView();
        }
        startActivity(new IntentBuilder.AccountKeyActivityIntent(account.getUserName()).build(getContext()));
    }

    @Override
    public void onTapInvalidAccount(String invalidUsername) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        // An invalid account only shows the invalid-token dialog and leaves the switcher visible.
        AuthDialogs.showInvalidTokenDialog(getActivity(), invalidUsername);
    }

    @Override
    public void onTapSignIn() {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        if(mAccountSwitcherListener != null){
            mAccountSwitcherListener.hideView();
        }
        Intent signInIntent = new Auth.SignIn().build(getContext());
        // The sign-in flow is started from the activity, so its result comes back under
        // ACCOUNT_FRAGMENT_AUTH_REQUEST_CODE to the activity.
        getActivity().startActivityForResult(signInIntent, ACCOUNT_FRAGMENT_AUTH_REQUEST_CODE);
    }

    @Override
    public void onTapManageAccount() {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        if(mAccountSwitcherListener != null){
            mAccountSwitcherListener.hideView();
        }
        // enableDismissOnAddAccount makes the manage-accounts screen close once an account is
        // added.
        Intent accountActivity = new IntentBuilder.ManageAccountsActivityIntent().enableDismissOnAddAccount().build(getContext());
        getActivity().startActivityForResult(accountActivity, ACCOUNT_FRAGMENT_MANAGE_ACCOUNT_REQUEST_CODE);
    }

    @Override
    public void onTapAccount(IAccount account) {
        // The list and the current-account check are refreshed before the listener is told. The
        // listener's onTapAccount then runs before hideView.
        accountsListChanged();

        if(mAccountSwitcherListener != null){
            mAccountSwitcherListener.onTapAccount();
            mAccountSwitcherListener.hideView();
        }
    }
}
