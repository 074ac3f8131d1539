/*
 * Holds a GUID together with a string map of consent fields, and answers jurisdiction and opt-out
 * questions from that map. Each check compares the stored value without regard to case. Each gives
 * false when the map is null or the key is absent.
 */
package com.quatador.mobile.privacy;

import java.util.Map;

public class ConsentRecord {
    private String guid;
    /**
     * Kept by reference: toMap hands back this same map, so changes made through it show up in
     * later checks.
     */
    private Map<String, String> consentData;

    ConsentRecord(String guid, Map<String, String> consentData) {
        this.guid = guid;
        this.consentData = consentData;
    }

    /**
     * True when jurisdictionType is "CCPA" or "US" in any case, so "us" also counts; any other
     * value gives false.
     */
    boolean isCcpaOrUs() {
        boolean isCcpa = false;
        if (consentData != null && consentData.containsKey("jurisdictionType")) {
            String jurisdictionType = consentData.get("jurisdictionType");
            if (jurisdictionType.equalsIgnoreCase("CCPA") || jurisdictionType.equalsIgnoreCase("US")) {
                isCcpa = true;
            }
        }
        return isCcpa;
    }

    public String getGuid() {
        return guid;
    }

    public boolean isGDPR() {
        boolean isGDPR = false;
        if (consentData != null && consentData.containsKey("isGDPRJurisdiction")) {
            isGDPR = consentData.get("isGDPRJurisdiction").equalsIgnoreCase("true");
        }
        return isGDPR;
    }

    public boolean isSellOptedOut() {
        boolean isSellOptedOut = false;
        if (consentData != null && consentData.containsKey("sellPersonalInformation")) {
            isSellOptedOut = consentData.get("sellPersonalInformation").equalsIgnoreCase("optedOut");
        }
        return isSellOptedOut;
    }

    public Map<String, String> toMap() {
        return consentData;
    }
}
