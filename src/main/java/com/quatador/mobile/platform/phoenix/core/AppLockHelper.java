package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class AppLockHelper {
    private static AppLockHelper instance = null;

    private AppLockHelper() {}

    /**
     * Synchronized and re-checked, so concurrent first calls still create only one instance.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new AppLockHelper();
        }
    }

    static AppLockHelper getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    void setAccountLocked(@NonNull final Context context, boolean locked) {
        ((AuthManager) AuthManager.getInstance(context)).setAppProtectedForAll(locked);
    }

    /**
     * The account lock defaults to on and the app lock defaults to off. Both require a secure
     * device.
     */
    boolean isAccountLockActive(@NonNull final Context context) {
        return isDeviceSecure(context) && PreferenceStore.getPhoenixBoolean(context, "account_lock", true);
    }

    /**
     * Determins whether the user has enabled the application lock.
     *
     * @param context Application context.
     * @return True if the user has enabled the application lock, false otherwise.
     */
    boolean isAppLockEnabled(@NonNull final Context context) {
        return isDeviceSecure(context) &&
                PreferenceStore.getPhoenixBoolean(context, "app_lock", false);
    }

    /**
     * Determins whether the application is locked or not.
     *
     * @param context Application context.
     * @return True if the application is locked, false otherwise.
     */
    boolean isLocked( @NonNull final Context context ) {
        AuthManager authManager = ( AuthManager ) AuthManager.getInstance(context);
        return authManager.hasAppProtectedAccount();
    }

    /**
     * Determines whether the user has enabled the device lock.
     *
     * @param context Application context.
     * @return True if the user has enabled the device lock, false otherwise.
     */
    boolean isDeviceSecure(@NonNull final Context context) {
        if (context == null) {
            return false;
        }

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // API 23 and above uses isDeviceSecure. API 21–22 uses isKeyguardSecure. Any lower level
        // returns false.
        return keyguardManager != null &&
                (((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && keyguardManager.isDeviceSecure()) ||
                        ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) &&
                                keyguardManager.isKeyguardSecure()));
    }

    void onAppBackgrounded(@NonNull final Context context) {
        setBackgroundTime(context, SystemClock.elapsedRealtime());
    }

    /**
     * Checks to see if the app should be locked, and if so, locks the app and starts
     * the AppLockActivity which will obtain the user's credentials.
     *
     * @param context Application context.
     */
    void lockAppIfNeeded(@NonNull final Context context) {
        // The app is locked only when a confirm-credential screen can actually be launched, or the
        // user could not unlock it.
        boolean isDeviceCredentialAvailable = isDeviceCredentialAvailable(context);
        if (isDeviceCredentialAvailable && shouldLockApp(context)) {
            startAppLockActivity(context);
            setAccountLocked(context, true);
        }
    }

    /**
     * Determines whether the application should be locked or not.
     *
     * @param context Application context.
     * @return True if the application should be locked, false otherwise.
     */
    @VisibleForTesting
    boolean shouldLockApp(@NonNull final Context context) {
        boolean shouldLockApp = isAppLockEnabled(context);

        if (shouldLockApp) {
            long currentTime = SystemClock.elapsedRealtime();
            long appLockInterval = getAppLockInterval(context);
            long lastAppBackgroundTime = getBackgroundTime(context);
            // elapsedRealtime counts from boot. Example: backgrounded at 10000, now 75000,
            // interval 60000; 65000 > 60000, so lock. An app that is already locked stays locked
            // regardless of elapsed time. After a reboot the stored time can exceed now, so
            // elapsed time alone will not trigger a lock.
            shouldLockApp = ((currentTime - lastAppBackgroundTime) > appLockInterval) || isLocked(context);
        }

        return shouldLockApp;
    }

    /**
     * Sends the user to the AppLockActivity.
     *
     * @param context Application context.
     */
    void startAppLockActivity(@NonNull final Context context) {
        // NEW_TASK lets this start from a non-activity context.
        Intent intent = new Intent(context, AppLockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns the app lock interval.
     *
     * @param context Application context.
     * @return The app lock interval.
     */
    long getAppLockInterval(@NonNull final Context context) {
        return PreferenceStore.getPhoenixLong(context, "app_lock_interval", TimeoutIntervals.ONE_MINUTE.value());
    }

    /**
     * Determines if the device has a credential sceen that is available.
     *
     * @param context Application context.
     * @return True if a settings screen is available, false otherwise.
     */
    boolean isDeviceCredentialAvailable(@NonNull final Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // No intent is requested when the keyguard service is unavailable.
        Intent confirmCredentialIntent = (keyguardManager == null) ? null :
                keyguardManager.createConfirmDeviceCredentialIntent("", "");

        return keyguardManager != null && UiUtils.isPackageInstalled(context, confirmCredentialIntent);
    }

    /**
     * Enables or disables the application lock.
     *
     * @param context Application context.
     */
    void setAppLockEnabled(@NonNull final Context context, boolean status) {
        // Written to both stores, which must stay in step with each other.
        PreferenceStore.putPhoenixBoolean(context, "app_lock", status);
        PreferenceStore.putPackageBoolean(context, PreferenceStore.appPrefKey, status);
    }

    void setAccountLockEnabled(@NonNull final Context context, boolean status) {
        PreferenceStore.putPhoenixBoolean(context, "account_lock", status);
        PreferenceStore.putPackageBoolean(context, PreferenceStore.accountPrefKey, status);
        // Changing the account lock always resets the device flag to false.
        PreferenceStore.putPackageBoolean(context, PreferenceStore.accountDeviceKey, false);
    }

    /**
     * Sets the app lock interval to the specified interval.
     *
     * @param context Application context.
     * @param interval {@link TimeoutIntervals}
     */
    void setAppLockInterval(@NonNull final Context context, long interval) {
        PreferenceStore.putPhoenixLong(context, "app_lock_interval", interval);

        // The fifteen-second interval is stored as 200 under "lt". Every other interval is stored
        // unchanged.
        if (interval == TimeoutIntervals.FIFTEEN_SECONDS.value()) {
            PreferenceStore.putPackageLong(context, "lt", 200L);
        } else {
            PreferenceStore.putPackageLong(context, "lt", interval);
        }
    }

    /**
     * Sets the last accessed time of the application.
     *
     * @param context Application context.
     * @param currentTime The current time.
     */
    @VisibleForTesting
    void setBackgroundTime(@NonNull final Context context, long currentTime) {
        // Stored as elapsedRealtime to match the comparison in shouldLockApp.
        PreferenceStore.putPhoenixLong(context, "app_background_time", currentTime);
        PreferenceStore.putPackageLong(context, "allts", currentTime);
    }

    /**
     * Returns the last accessed time of the application.
     *
     * @param context Application context.
     * @return The last accessed time of the application.
     */
    @VisibleForTesting
    long getBackgroundTime(@NonNull final Context context) {
        // Defaults to 0, so on first use the lock engages once uptime exceeds the interval.
        return PreferenceStore.getPhoenixLong(context, "app_background_time", 0L);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    void authenticateWithBiometrics( @NonNull final Activity activity, BiometricPrompt.AuthenticationCallback listener) {
        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(activity);
        authenticateWithPrompt(activity, builder, listener);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    void authenticateWithPrompt(
            @NonNull final Activity activity,
            BiometricPrompt.Builder builder,
            BiometricPrompt.AuthenticationCallback listener) {
        String title = activity.getResources().getString(R.string.phoenix_security_confirm_credentials_title);
        String description = activity.getResources().getString(R.string.phoenix_security_confirm_credentials_subtitle);
        BiometricPrompt biometricPrompt = builder
                .setDeviceCredentialAllowed( true )
                .setTitle(title)
                .setDescription(description)
                .build();
        // Callbacks run on the main thread through MainThreadExecutor.
        biometricPrompt.authenticate(new CancellationSignal(), new AppLockHelper.MainThreadExecutor(), listener);
    }

    @SuppressWarnings("deprecation")
    void confirmDeviceCredential(@NonNull final Activity activity, int requestCode) {
        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        String title = activity.getResources().getString(R.string.phoenix_security_confirm_credentials_title);
        String description = activity.getResources().getString(R.string.phoenix_security_confirm_credentials_subtitle);

        // When the keyguard service is unavailable, nothing starts and no result arrives for
        // requestCode.
        if (keyguardManager != null) {
            Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(title, description);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Runs each command by posting it to the main looper.
     */
    static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NotNull Runnable command) {
            handler.post(command);
        }
    }
}
