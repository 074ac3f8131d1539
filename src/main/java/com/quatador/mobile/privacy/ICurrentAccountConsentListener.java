package com.quatador.mobile.privacy;

/**
 * Told when the consent record of the current account changes, with that record.
 */
public interface ICurrentAccountConsentListener extends AccountConsentListener {
    void onConsentChanged(ConsentRecord consentRecord);
}
