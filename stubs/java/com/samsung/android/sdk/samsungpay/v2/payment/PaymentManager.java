package com.samsung.android.sdk.samsungpay.v2.payment;

import android.content.Context;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;

/**
 * Stand-in for the device-wallet SDK (no Maven coordinate). With no device wallet here, an in-app
 * payment never starts and nothing is paid.
 */
public class PaymentManager {

    public interface TransactionInfoListener {
    }

    public PaymentManager(Context context, PartnerInfo partnerInfo) {
    }

    public void startInAppPay(PaymentInfo paymentInfo, TransactionInfoListener listener) {
    }
}
