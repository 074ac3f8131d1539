package com.flurry.android;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the analytics vendor SDK (the only served version lacks these members): the user's privacy consent handed to the agent.
 */
public abstract class Consent {
    protected final boolean gdprScope;
    protected final Map<String, String> consentStrings;

    protected Consent(boolean gdprScope, Map<String, String> consentStrings) {
        this.gdprScope = gdprScope;
        this.consentStrings = consentStrings == null ? Collections.<String, String>emptyMap() : consentStrings;
    }

    public boolean isGdprScope() {
        return gdprScope;
    }

    public Map<String, String> getConsentStrings() {
        return consentStrings;
    }
}
