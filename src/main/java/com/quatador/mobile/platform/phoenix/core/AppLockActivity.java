package com.quatador.mobile.platform.phoenix.core;

import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

/**
 * AppLockActivity to support AppLock
 * Specifically designed to launch the device credential activity on start and returns access to the app if the device credential confirmation is successful.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AppLockActivity extends ThemedActivity {

    private boolean waitingForCredential = false;
    private AppLockHelper appLockManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code passed to confirmDeviceCredential in startAuthentication. On a
        // cancel or failure the activity stays open and waitingForCredential stays true.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            waitingForCredential = false;
            AppLockHelper.getInstance().setAccountLocked(getApplicationContext(), false);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Allow back navigation if the user has disabled device security after launching activity
        if (appLockManager.isDeviceSecure(this)) {
            showAuthRequiredToast();
        } else {
            super.onBackPressed();
        }
    }

    private void showAuthRequiredToast() {
        Toast.makeText(this, R.string.phoenix_app_lock_authentication_required, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Restored before super.onCreate, so a recreated activity does not open a second prompt
        // while the first is still pending.
        if (savedInstanceState != null) {
            waitingForCredential = savedInstanceState.getBoolean("is_waiting_for_credential");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phoenix_app_lock);
        appLockManager = AppLockHelper.getInstance();

        CharSequence applicationName = PhoenixUtils.getAppLabel(this);
        TextView appNameView = findViewById(R.id.app_lock_title);
        appNameView.setText(getString(R.string.phoenix_app_lock_message, applicationName));

        TextView uaView = findViewById(R.id.app_lock_desc);
        uaView.setText(getString(R.string.phoenix_app_lock_desc, applicationName));

        View button = findViewById(R.id.app_lock_button);
        button.setOnClickListener((v) -> startAuthentication());

        // In multi-window mode only the button starts authentication.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            // no automatic authentication in multi window mode
            return;
        }
        // Start authentication on create only if user is not authenticating and resuming back from an ongoing auth request.
        if (appLockManager.isDeviceSecure(this) && !waitingForCredential) {
            waitingForCredential = true;
            startAuthentication();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This call handles the case where the user disables screen lock while app is locked (in background)
        if (!appLockManager.isDeviceSecure(this)) {
            finish();
        }
    }

    /*
     * Starts biometric/credential auth via AppLockHelper on Q and device credential confirmation otherwise
     */
    @VisibleForTesting
    void startAuthentication() {
        // Branches on the build codename rather than SDK_INT; any other codename takes the
        // device-credential path with request code 100.
        if (Build.VERSION.CODENAME.equals("Q")) {
            appLockManager.authenticateWithBiometrics(this, createAuthCallback());
        } else {
            appLockManager.confirmDeviceCredential(this, 100);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putBoolean("is_waiting_for_credential", waitingForCredential);
    }


    @RequiresApi (api = Build.VERSION_CODES.Q)
    BiometricPrompt.AuthenticationCallback createAuthCallback() {
        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                waitingForCredential = false;
                AppLockHelper.getInstance().setAccountLocked(getApplicationContext(), false);
                finish();
            }
        };
    }

}
