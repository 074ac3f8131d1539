package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

/**
 * This class has build methods to build the required intents to
 * launch the out of band activity, Account key fragment/activity, and a phone verification flow.
 */
public class IntentBuilder {

    private IntentBuilder() {

    }

    /**
     * Return the intent builder to launch the out of band internal link activity
     */
    public static class QrActivityIntent {

        /**
         * One Intent per builder. Every build() call sets the class on this same object and
         * returns it, so repeated builds share extras.
         */
        Intent intent;

        public QrActivityIntent() {
            intent = new Intent();
        }

        /**
         * Build the intent
         *
         * @param context context
         * @return returns the intent object to launch the activity
         */
        @NonNull
        public Intent build(@NonNull Context context) {
            // The activity is resolved by name, not by class literal, so this file compiles
            // without it; a missing class surfaces as PhoenixIntegrationException instead of
            // ClassNotFoundException.
            try {
                return intent.setClass(context, Class
                        .forName("com.quatador.mobile.platform.phoenix.core.OutOfBandInternalLinkActivity"));
            } catch (ClassNotFoundException e) {
                throw new PhoenixIntegrationException(PhoenixIntegrationException.PhoenixIntegrationExceptionTypes
                        .OUT_OF_BAND_MODULE_MISSING, PhoenixIntegrationException.ReadMeDocSections
                        .OUT_OF_BAND_MODULE_SECTION);
            }
        }
    }

    /**
     * Return the intent builder to launch the communication channel activity.
     */
    public static class CommChannelActivityIntent {

        private static final String COMM_CHANNEL_PATH_KEY = "comm_channel_path";
        private static final String PATH_ADD_EMAIL = "account/comm-channel/add/emails";
        private static final String PATH_ADD_PHONE = "account/comm-channel/add/phones";
        private static final String PATH_VERIFY_EMAIL = "account/comm-channel/verify/emails";
        private static final String PATH_VERIFY_PHONE = "account/comm-channel/verify/phones";
        Channel channel;
        private Intent intent;
        private String userName;

        /**
         * Constructor
         *
         * @param userName non-null Phoenix username
         */
        public CommChannelActivityIntent(@NonNull final String userName) {
            // TextUtils.isEmpty is true for both null and "", so a bad username fails here at
            // construction rather than later in build().
            if (TextUtils.isEmpty(userName)) {
                throw new IllegalArgumentException("Username cannot be null or empty");
            }
            this.userName = userName;
            intent = new Intent();
        }

        /**
         * Create the intent to launch the activity
         *
         * @param context context
         * @return returns the intent to launch the communication channel activity
         */
        @NonNull
        public Intent build(@NonNull Context context) {
            // putExtra replaces earlier values under the same key, so building again after
            // changing the channel overwrites the path extra on the shared intent.
            intent.setClass(context, CommChannelActivity.class);
            intent.putExtra("userName", userName);
            // Channels are compared by identity. A null channel, or a Channel constant with no
            // branch here, falls through to the IllegalArgumentException.
            if (channel == Channel.EMAIL) {
                intent.putExtra(COMM_CHANNEL_PATH_KEY, PATH_ADD_EMAIL);
            } else if (channel == Channel.PHONE) {
                intent.putExtra(COMM_CHANNEL_PATH_KEY, PATH_ADD_PHONE);
            } else if (channel == Channel.EMAIL_VERIFY) {
                intent.putExtra(COMM_CHANNEL_PATH_KEY, PATH_VERIFY_EMAIL);
            } else if (channel == Channel.PHONE_VERIFY) {
                intent.putExtra(COMM_CHANNEL_PATH_KEY, PATH_VERIFY_PHONE);
            } else {
                throw new IllegalArgumentException("Must specify comm channel through "
                        + "'setCommChannel(<Channel>)'");
            }
            return intent;
        }

        /**
         * Setting channel type. It will fire the required flow according to the channel type.
         * Mandatory field.
         *
         * @param channel non-null channel argument
         * @return returns the current class in order to continue building the intent
         */
        @NonNull
        public CommChannelActivityIntent setCommChannel(@NonNull Channel channel) {
            this.channel = channel;
            return this;
        }

        // Represents the type of communication channel
        public enum Channel {
            PHONE,
            EMAIL,
            PHONE_VERIFY,
            EMAIL_VERIFY,
        }
    }

    /**
     * Intent builder for launching the Manage Accounts activity.
     */
    public static class ManageAccountsActivityIntent {
        private Intent intent;

        public ManageAccountsActivityIntent() {
            intent = new Intent();
        }

        public Intent build(Context context) {
            intent.setClass(context, ManageAccountsActivity.class);
            // This is set on every build, so the intent always carries internal_launch_gate = true
            // alongside any options added before or after.
            intent.putExtra("internal_launch_gate", true);
            return intent;
        }

        /**
         * These options write straight into the intent that build() returns. They take effect as
         * long as they are called before the intent is launched.
         */
        public ManageAccountsActivityIntent enableDismissOnAddAccount() {
            intent.putExtra("dismiss_when_new_account_added", true);
            return this;
        }

        public ManageAccountsActivityIntent setResultReceiver(ResultReceiver resultReceiver) {
            intent.putExtra("com.quatador.mobile.platform.phoenix.core.ManageAccountsActivity.RESULT_RECEIVER_EXTRA", resultReceiver);
            return this;
        }
    }

    public static class AccountKeyActivityIntent {
        private Intent intent;
        private String userName;

        public AccountKeyActivityIntent(@NonNull final String userName) {
            if (TextUtils.isEmpty(userName)) {
                throw new IllegalArgumentException("Username cannot be null or empty");
            }
            this.userName = userName;
            this.intent = new Intent();
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            try {
                // The class is resolved by name, as in QrActivityIntent. If it is absent, the
                // username extra is never added and PhoenixIntegrationException is thrown.
                intent.setClass(context, Class.forName("com.quatador.mobile.platform.phoenix.core.AccountKeyActivity"));
                intent.putExtra("userName", userName);
            } catch (ClassNotFoundException e) {
                throw new PhoenixIntegrationException(
                        PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.YAK_MODULE_MISSING,
                        PhoenixIntegrationException.ReadMeDocSections.YAK_MODULE_SECTION);
            }

            return intent;
        }
    }

    /**
     * Intent builder for launching the account info activity.
     */
    public static class AccountInfoActivityIntent {
        private Intent intent;
        private String userName;

        public AccountInfoActivityIntent(@NonNull final String userName) {
            if (TextUtils.isEmpty(userName)) {
                throw new IllegalArgumentException("Username cannot be null or empty");
            }
            this.userName = userName;
            this.intent = new Intent();
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            intent.setClass(context, AccountInfoActivity.class);
            intent.putExtra("com.quatador.mobile.platform.phoenix.core_account_user_name", userName);

            return intent;
        }
    }

    /**
     * SecurityActivityIntent
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public static class SecurityActivityIntent {
        private Intent intent;

        public SecurityActivityIntent() {
            this.intent = new Intent();
        }

        /**
         * Build the intent this SecurityActivityIntent is representing.
         * @param context The Context to use
         * @return The Intent model
         * @throws IllegalStateException if SDK level <
         * {@link Build.VERSION_CODES#LOLLIPOP}
         */
        @NonNull
        public Intent build(@NonNull Context context) {
            // @RequiresApi is only checked by lint, so this runtime guard is what stops older
            // devices. Below API 21 it throws before the class is set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                throw new IllegalStateException("The app lock and account lock feature is only available for SDK level LOLLIPOP"
                        + "(21) and above");
            }
            intent.setClass(context, SecurityActivity.class);
            return intent;
        }
    }
}
