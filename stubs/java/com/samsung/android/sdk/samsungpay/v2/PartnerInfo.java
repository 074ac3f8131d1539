package com.samsung.android.sdk.samsungpay.v2;

import android.os.Bundle;

/**
 * Stand-in for the device-wallet SDK (no Maven coordinate): the partner asking.
 */
public class PartnerInfo {
    private final String partnerId;
    private final Bundle data;

    public PartnerInfo(String partnerId, Bundle data) {
        this.partnerId = partnerId;
        this.data = data;
    }
}
