package com.samsung.android.sdk.samsungpay.v2;

/**
 * Stand-in for the device-wallet SDK (no Maven coordinate): the constants the tree names.
 */
public class SpaySdk {
    public static final String PARTNER_SERVICE_TYPE = "PartnerServiceType";
    public static final int SPAY_NOT_READY = 1;
    public static final int SPAY_NOT_ALLOWED_TEMPORALLY = 3;
    public static final int ERROR_SPAY_APP_NEED_TO_UPDATE = -357;
    public static final int ERROR_SPAY_SETUP_NOT_COMPLETED = -356;
    public static final int ERROR_SPAY_SDK_NEED_TO_UPDATE = -361;
    /** This machine has no device wallet. */
    static final int ERROR_DEVICE_NOT_SUPPORTED = -350;

    public enum ServiceType {
        INAPP_PAYMENT
    }

    public enum Brand {
        VISA, MASTERCARD, AMERICANEXPRESS, UNKNOWN_CARD
    }
}
