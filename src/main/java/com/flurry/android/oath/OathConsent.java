/*
 * Exposes ez's constructor and isLICNEnabled as public members, delegating unchanged.
 */
package com.flurry.android.oath;

import com.flurry.sdk.ez;

import java.util.Map;

public final class OathConsent extends ez {
    /**
     * Any IllegalArgumentException comes from the superclass constructor.
     */
    public OathConsent(boolean gdprApplies, boolean subjectToCoppa, Map<String, String> usPrivacyMap)
            throws IllegalArgumentException {
        super(gdprApplies, subjectToCoppa, usPrivacyMap);
    }

    @Override
    public final boolean isLICNEnabled() {
        return super.isLICNEnabled();
    }
}
