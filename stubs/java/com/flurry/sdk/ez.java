package com.flurry.sdk;

import com.flurry.android.Consent;

import java.util.Map;

/**
 * Stand-in for the analytics vendor SDK (the only served version lacks these members): the consent of the tree's glue: GDPR scope, COPPA and the US privacy strings.
 */
public class ez extends Consent {
    protected final boolean subjectToCoppa;

    public ez(boolean gdprApplies, boolean subjectToCoppa, Map<String, String> usPrivacyMap)
            throws IllegalArgumentException {
        super(gdprApplies, usPrivacyMap);
        this.subjectToCoppa = subjectToCoppa;
    }

    /**
     * Whether limited collection applies: the user is subject to COPPA.
     */
    public boolean isLICNEnabled() {
        return subjectToCoppa;
    }
}
