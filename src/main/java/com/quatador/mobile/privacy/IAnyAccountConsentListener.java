package com.quatador.mobile.privacy;

/**
 * Told when the consent record of any account changes, with that record.
 */
public interface IAnyAccountConsentListener extends AccountConsentListener {
    void onConsentChanged(ConsentRecord consentRecord);
}
