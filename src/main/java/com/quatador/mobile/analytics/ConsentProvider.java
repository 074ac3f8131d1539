/*
 * Abstract source of consent state: subclasses answer the jurisdiction and record queries, and
 * buildConsent combines them into an OathConsent whose first argument is always true.
 */
package com.quatador.mobile.analytics;

import com.flurry.android.oath.OathConsent;
import com.quatador.mobile.privacy.ConsentRecord;

import java.util.Map;

public abstract class ConsentProvider {

    protected abstract boolean isGdprJurisdiction();

    protected abstract Map<String, String> getConsentRecord();

    protected abstract boolean isSellInformationOptedOut();

    public abstract void notifyConsentChanged(ConsentRecord consentRecord);

    OathConsent buildConsent(){
        return new OathConsent(true, isGdprJurisdiction(), getConsentRecord());
    }
}
