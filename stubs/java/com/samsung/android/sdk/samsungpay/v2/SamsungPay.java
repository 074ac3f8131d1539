package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the device-wallet SDK (no Maven coordinate). This machine has no device wallet:
 * the status check always fails as not supported.
 */
public class SamsungPay {

    public SamsungPay(Context context, PartnerInfo partnerInfo) {
    }

    public void getSamsungPayStatus(final StatusListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(SpaySdk.ERROR_DEVICE_NOT_SUPPORTED, new Bundle());
            }
        });
    }
}
