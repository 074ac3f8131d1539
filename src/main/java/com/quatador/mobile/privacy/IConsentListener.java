package com.quatador.mobile.privacy;

/**
 * Told when the device's consent record changes.
 */
public interface IConsentListener {
    void onConsentChanged();
}
