/*
 * Drives a settings screen for two locks, account lock and app lock, with all state read from and
 * written to the AppLockHelper singleton. onCreate wires the two switches and the timeout radio
 * group to handlers. onResume either loads the stored state into the switches or, on a device that
 * is secure but has no device credential available, resets both locks and disables the controls.
 * Turning a lock on is saved at once. Turning it off first asks for device-credential
 * confirmation, and onActivityResult applies the outcome using the request code that started it.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class SecurityActivity extends ThemedActivity {

    /**
     * Request codes that tell onActivityResult which switch started the credential confirmation,
     * so the right lock is updated.
     */
    private static final int REQUEST_CODE_ACCOUNT_LOCK = 123;
    private static final int REQUEST_CODE_APP_LOCK = 234;

    AppLockHelper securitySettings;
    SwitchCompat accountSecuritySwitch;
    SwitchCompat appSecuritySwitch;
    LinearLayout timeoutLayout;
    RadioGroup timeoutGroup;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before any listener is set and before onResume, because every handler and
        // onResume read it.
        securitySettings = AppLockHelper.getInstance();
        setContentView(R.layout.phoenix_security);
        toolbar = findViewById(R.id.phoenix_security_toolbar);
        setUpToolbar();
        accountSecuritySwitch = findViewById(R.id.account_security_switch);
        accountSecuritySwitch.setOnClickListener(v -> onAccountLockToggle((SwitchCompat) v));
        appSecuritySwitch = findViewById(R.id.app_security_switch);
        appSecuritySwitch.setOnClickListener(v -> onAppLockToggled((SwitchCompat) v));
        timeoutLayout = findViewById(R.id.phoenix_security_configure_timeout);
        timeoutGroup = findViewById(R.id.phoenix_security_timeout_interval_group);
        // Fires on user picks and also on the programmatic check in updateTimeoutVisibility, so
        // either path saves the interval.
        timeoutGroup.setOnCheckedChangeListener((group, checkedId) -> onSelectAppLockInterval(checkedId));
        PhoenixAnalytics.getInstance().logEvent("phnx_sec_settings_shown", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In this branch both locks and the locked flag are cleared, the interval goes back to one
        // minute, and the controls are disabled and hidden, so no lock can be toggled.
        if (securitySettings.isDeviceSecure(this) && !securitySettings.isDeviceCredentialAvailable(this)) {
            securitySettings.setAccountLockEnabled(this, false);
            securitySettings.setAppLockEnabled(this, false);
            securitySettings.setAccountLocked(this, false);
            securitySettings.setAppLockInterval(this, TimeoutIntervals.ONE_MINUTE.value());
            accountSecuritySwitch.setEnabled(false);
            appSecuritySwitch.setEnabled(false);
            timeoutLayout.setVisibility(View.GONE);
            timeoutGroup.setVisibility(View.GONE);
        } else {
            // Runs on every resume, including the return from credential confirmation, so the
            // switches show whatever onActivityResult just saved.
            accountSecuritySwitch.setChecked(securitySettings.isAccountLockActive(this));
            appSecuritySwitch.setChecked(securitySettings.isAppLockEnabled(this));
            updateTimeoutVisibility();
        }
    }

    /**
     * RESULT_OK means the user confirmed the credential, so the lock is turned off. Any other
     * result, such as a cancel, writes the lock back to enabled, which the following onResume
     * shows as checked again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ACCOUNT_LOCK) {
                PhoenixAnalytics.getInstance().logEvent("phnx_account_lock_off", null);
                securitySettings.setAccountLockEnabled(this, false);
            } else if (requestCode == REQUEST_CODE_APP_LOCK) {
                PhoenixAnalytics.getInstance().logEvent("phnx_app_lock_off", null);
                securitySettings.setAppLockEnabled(this, false);
            }
        } else {
            if (requestCode == REQUEST_CODE_ACCOUNT_LOCK) {
                securitySettings.setAccountLockEnabled(this, true);
            } else if (requestCode == REQUEST_CODE_APP_LOCK) {
                securitySettings.setAppLockEnabled(this, true);
            }
        }
    }

    private void setUpToolbar() {
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * The click listener runs after the switch has flipped, so isChecked() is the new state. On a
     * device with no secure lock the dialog is shown and the switch is forced back off. Turning
     * the lock off only starts confirmation; turning it on saves at once.
     */
    public void onAccountLockToggle(SwitchCompat toggle) {
        if (!securitySettings.isDeviceSecure(this)) {
            AuthDialogs.showSecurityDialog(this);
            toggle.setChecked(false);
        } else if (!toggle.isChecked()) {
            securitySettings.confirmDeviceCredential(this, REQUEST_CODE_ACCOUNT_LOCK);
        } else {
            PhoenixAnalytics.getInstance().logEvent("phnx_account_lock_on", null);
            securitySettings.setAccountLockEnabled(this, true);
        }
    }

    /**
     * Follows the same flow as onAccountLockToggle, but the turn-on path also refreshes the
     * timeout row. The turn-off path leaves it as it is until the next onResume.
     */
    public void onAppLockToggled(SwitchCompat toggle) {
        if (!securitySettings.isDeviceSecure(this)) {
            AuthDialogs.showSecurityDialog(this);
            toggle.setChecked(false);
        } else if (!toggle.isChecked()) {
            securitySettings.confirmDeviceCredential(this, REQUEST_CODE_APP_LOCK);
        } else {
            PhoenixAnalytics.getInstance().logEvent("phnx_app_lock_on", null);
            securitySettings.setAppLockEnabled(this, true);
            updateTimeoutVisibility();
        }
    }

    /**
     * Shows the timeout layout only while the app switch is checked, and selects the radio button
     * for the stored interval. A stored value that matches no entry selects the one-minute button;
     * for example, 90000 ms maps to ONE_MINUTE. If that changes the checked button, the group
     * listener saves 60000.
     */
    @VisibleForTesting
    void updateTimeoutVisibility() {
        if (appSecuritySwitch.isChecked()) {
            timeoutLayout.setVisibility(View.VISIBLE);
            long interval = securitySettings.getAppLockInterval(this);
            timeoutGroup.check(TimeoutIntervals.get(interval).viewId());
        } else {
            timeoutLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An id that matches no button resolves to ONE_MINUTE, so 60000 ms is saved.
     */
    public void onSelectAppLockInterval(int viewId) {
        long value = TimeoutIntervals.lookup(viewId).value();
        securitySettings.setAppLockInterval(this, value);
    }
}
