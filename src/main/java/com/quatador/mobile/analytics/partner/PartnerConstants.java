/*
 * Groups fixed partner identifiers as plain string constants with no behaviour, one triple per
 * partner: a display name, a partner id and a campaign id.
 */
package com.quatador.mobile.analytics.partner;

public class PartnerConstants {

    /**
     * The three values in a triple need not match. A name may be capitalised while its id is
     * lowercase, and a campaign id can differ from its partner id, so compare each field against
     * its own constant.
     */
    public static final String PARTNER_NAME_VERIZON = "Verizon";
    public static final String PARTNER_ID_VERIZON = "verizon";
    public static final String CAMPAIGN_ID_VERIZON = "10-tablet-preload";

    public static final String PARTNER_NAME_ATT = "att";
    public static final String PARTNER_ID_ATT = "att";
    public static final String CAMPAIGN_ID_ATT = "att";

    public static final String PARTNER_NAME_CYANOGEN = "Cyanogen";
    public static final String PARTNER_ID_CYANOGEN = "cya";
    public static final String CAMPAIGN_ID_CYANOGEN = "cya";

    public static final String PARTNER_NAME_ORANGE = "Orange";
    public static final String PARTNER_ID_ORANGE = "orange";
    public static final String CAMPAIGN_ID_ORANGE = "scale";

    public static final String PARTNER_NAME_BLU = "blu";
    public static final String PARTNER_ID_BLU = "blu";
    public static final String CAMPAIGN_ID_BLU = "blu";

    public static final String PARTNER_NAME_HPMOBILE = "hpmobile";
    public static final String PARTNER_ID_HPMOBILE = "hpmobile";
    public static final String CAMPAIGN_ID_HPMOBILE = "mekong";

    public static final String PARTNER_NAME_ZTE = "ZTE";
    public static final String PARTNER_ID_ZTE = "zte";
    public static final String CAMPAIGN_ID_ZTE = "zspace";

    public static final String PARTNER_NAME_TURKCELL = "turkcell";
    public static final String PARTNER_ID_TURKCELL = "turkcell";
    public static final String CAMPAIGN_ID_TURKCELL = "turkcell_weather";


    public static final String PARTNER_NAME_MEDIATEK = "";
    public static final String PARTNER_ID_MEDIATEK = "mediatek";
    public static final String CAMPAIGN_ID_MEDIATEK = "mediatek";
}
