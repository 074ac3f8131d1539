package com.google.android.gms.wallet;

/**
 * Stand-in for the wallet library (not served from Maven Central): a tokenized card.
 */
public final class PaymentMethodToken {
    private final String token;

    PaymentMethodToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
