/*
 * Builds a client that keeps only the environment (test by default); the activity argument is
 * ignored.
 */
package com.google.android.gms.wallet;

import android.app.Activity;

/**
 * Stand-in for the wallet library (not served from Maven Central): hands out a payments client.
 */
public final class Wallet {

    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient(options.environment);
    }

    public static final class WalletOptions {
        final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {
            private int environment = WalletConstants.ENVIRONMENT_TEST;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }

    private Wallet() {
    }
}
