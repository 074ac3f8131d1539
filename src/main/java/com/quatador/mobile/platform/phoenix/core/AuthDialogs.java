/*
 * Builds and shows the modal dialogs used while resolving sign-in problems: airplane mode, device
 * security settings, network errors, invalid refresh tokens and plain messages that may close the
 * calling activity. Each method creates a new Dialog on the given activity. CustomDialogHelper
 * then lays out its text and buttons, with click listeners that dismiss or cancel that same
 * dialog. The method sets how the dialog can be cancelled and shows it. Most methods skip show()
 * while the activity is finishing, so no window is attached to an activity that is going away.
 * showNetworkErrorDialog picks one of the other dialogs based on the airplane mode state.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Contains commonly used dialogs when resolve login issues
 */
class AuthDialogs {

    /**
     * Neither a back press nor an outside touch closes this dialog, so the user must tap either
     * Cancel or the device settings button.
     */
    static void showAirplaneModeDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);

        CustomDialogHelper.generateTwoVerticalButtonDialog(
                dialog,
                activity.getString(R.string.phoenix_login_airplane_title),
                activity.getString(R.string.phoenix_login_airplane_mode),
                activity.getString(R.string.phoenix_cancel),
                // cancel
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                },
                activity.getString(R.string.phoenix_android_settings),
                // android settings
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Show the device settings
                        Intent networkSettings = new Intent(Settings.ACTION_SETTINGS);
                        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task
                        // instead of stacking it on the calling activity's task.
                        networkSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        activity.startActivity(networkSettings);

                        dialog.dismiss();
                    }
                }
        );

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Unlike the airplane dialog, this one can be closed with back (setCancelable(true)) but not
     * by touching outside it. Both buttons call cancel() rather than dismiss(), which also
     * triggers any cancel listener set on the dialog.
     */
    static void showSecurityDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);


        TypedValue typedValue = new TypedValue();
        // The icon attribute is resolved against the dialog's own theme, and the resulting
        // resourceId is what ContextCompat.getDrawable loads, so the icon follows the active
        // theme.
        dialog.getContext().getTheme().resolveAttribute(R.attr.phoenixSecurityIcon, typedValue, true);

        CustomDialogHelper.generateTwoButtonDialogWithIcon(
                dialog,
                ContextCompat.getDrawable(activity, typedValue.resourceId),
                activity.getString(R.string.phoenix_security_settings_dialog_message),
                activity.getString(R.string.phoenix_cancel),
                // cancel
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                },
                activity.getString(R.string.phoenix_android_settings),
                // settings
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Show action related to security settings
                        dialog.cancel();
                        Intent securitySettings = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                        securitySettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        activity.startActivity(securitySettings);
                    }
                }
        );

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows the airplane-mode dialog when airplane mode is on; otherwise shows the given title
     * with the generic no-internet message.
     */
    static void showNetworkErrorDialog(final Activity activity, String title) {
        if (AccountNetworkAPI.isAirplaneModeOn(activity)) {
            showAirplaneModeDialog(activity);
        } else {
            showTitledDialog(activity, title, activity.getString(R.string.phoenix_no_internet_connection));
        }
    }

    /**
     * The OK button always dismisses the dialog. It finishes the activity only when shouldFinish
     * is true and the activity isn't already finishing, which avoids calling finish() twice.
     */
    static void showDialogAndMaybeFinish(final Activity activity, String message, boolean shouldFinish) {
        Dialog dialog = new Dialog(activity);
        CustomDialogHelper.generateOneButtonDialog(dialog,
                message,
                activity.getString(R.string.phoenix_ok),
                view -> {
                    dialog.dismiss();
                    if (shouldFinish && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
        );
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Offers to sign in again for an account whose refresh token was rejected. Continue logs a
     * sign-in start event and builds a sign-in intent, pre-filled with loginHint only when one is
     * given. It tags the intent with a manage_accounts origin extra and starts it for a result
     * with request code 9000, so the caller's onActivityResult has to recognise that code. Back
     * press and outside touch both close this dialog.
     */
    static void showInvalidTokenDialog(final Activity activity, String loginHint) {
        final TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.phoenixAlertColor, typedValue, true);
        // resourceId is the colour resource that the theme attribute points to, not an ARGB value,
        // and it is passed on as such.
        final int titleColor = typedValue.resourceId;
        final Dialog dialog = new Dialog(activity);
        CustomDialogHelper.generateTwoButtonDialog(dialog,
                R.drawable.phoenix_alert,
                titleColor, // title color
                activity.getString(R.string.phoenix_unable_to_use_this_account),
                activity.getString(R.string.phoenix_invalid_refresh_token_error),
                activity.getString(R.string.phoenix_cancel),  // negativeBtnText
                view -> dialog.dismiss(),  // negativeBtnTextListener
                activity.getString(R.string.phoenix_continue),  // positiveBtnText
                view -> {
                    dialog.dismiss();
                    PhoenixAnalytics.getInstance().logEvent("phnx_sign_in_start", null);
                    Auth.SignIn signIn =  new Auth.SignIn();
                    if(loginHint != null) {
                        signIn.setLoginHint(loginHint);
                    }
                    Intent signInIntent = signIn.toIntent(activity);
                    signInIntent.putExtra("com.quatador.mobile.platform.phoenix.core.OriginData", "manage_accounts");
                    activity.startActivityForResult(signInIntent, 9000);
                }
        );
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * The single OK button is the only way to close this dialog, because cancelling by back press
     * or outside touch is turned off.
     */
    static void showTitledDialog(final Activity activity, String title, String message) {
        final Dialog dialog = new Dialog(activity);
        CustomDialogHelper.generateOneButtonDialogWithTitle(dialog,
                title,
                message,
                activity.getString(R.string.phoenix_ok),
                // listener
                view -> dialog.dismiss()
        );
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The OK button dismisses the dialog and then always finishes the activity; the dialog can't
     * be closed in any other way.
     */
    static void showDialogThenFinish(final Activity activity, String message) {
        final Dialog dialog = new Dialog(activity);
        CustomDialogHelper.generateOneButtonDialog(dialog,
                message,
                activity.getString(R.string.phoenix_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        activity.finish();
                    }
                }
        );
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

}
