/*
 * Connects the app to Samsung Pay in-app payments. The constructor keeps the application context,
 * partner id and merchant. isSamsungPayAvailable asks the Samsung Pay service for its status and
 * turns the answer into a flag and a message. getPrime stores the caller's callbacks and has a
 * PaymentLauncher start an in-app payment, using a PaymentInfo built from the merchant's name, id,
 * currency and networks plus the four price strings. Both entry points report synchronous
 * exceptions through TPDReporter.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.callback.TPDSamsungPayStatusListener;
import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.callback.TPDTokenSuccessCallback;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * The type Tpd samsung pay.
 */
public class TPDSamsungPay {

    private final String TAG = "TPDSamsungPay";

    private Context context;
    private String partnerId;
    private TPDMerchant merchant;
    private TPDTokenSuccessCallback successCallback;
    private TPDTokenFailureCallback failureCallback;
    private String cardLastFour;
    private int cardExpiryMonth;

    /**
     * Initiates an instance of TPDSamsungPay.
     *
     * @param context   the context
     * @param partnerId the partner id
     * @param merchant  the merchant
     */
    public TPDSamsungPay(Context context, String partnerId, TPDMerchant merchant) {
        // Listener logic for the prime and fraud id APIs: a prime result or failure goes to the
        // stored callbacks and then triggers a fraud id refresh, and a fraud id result updates the
        // stored c1.
        new TPDTaskListener() {
            @Override
            public void onTaskFailed(int status, String msg, TPDAPIHelper.TPDAPI tpdApi) {
                String extraStrOne;
                switch (tpdApi) {
                    case GetSamsungPayPrime:
                        if (failureCallback != null) {
                            failureCallback.onFailure(status, msg);
                        }
                        // The refresh passes this anonymous listener, so its outcome comes back
                        // through the GetFraudId cases.
                        TPDAPIHelper.getFraudId(TPDSamsungPay.this.context, TPDSetup.getInstance(TPDSamsungPay.this.context).getAppID(), TPDSetup.getInstance(TPDSamsungPay.this.context).getAppKey(), TPDSetup.getInstance(TPDSamsungPay.this.context).getStoredC1(), this);
                        // Prime failures are reported with the Samsung merchant id as the first
                        // extra field; fraud id failures send an empty one.
                        extraStrOne = TPDSamsungPay.this.merchant.getSamsungMerchantId();
                        break;
                    case GetFraudId:
                        SDKLog.d(TAG, " Get fraud id failed :" + msg);
                        extraStrOne = "";
                        break;
                    default:
                        // Any other API returns before the report, so nothing is sent for it.
                        return;
                }

                TPDReporter.sendApiFailedReport(TPDSamsungPay.this.context, tpdApi, "", status, msg, extraStrOne, "");
            }

            @Override
            public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI tpdApi) {
                switch (tpdApi) {
                    case GetSamsungPayPrime:
                        try {
                            String prime = response.getString("prime");
                            if (successCallback != null) {
                                // The card info carries cardLastFour and cardExpiryMonth; the year
                                // and the other strings stay zero or empty.
                                successCallback.onSuccess(prime, new TPDCardInfo("", cardLastFour, "", cardExpiryMonth, 0, "", "", ""));
                            }
                        } catch (JSONException e) {
                            if (failureCallback != null) {
                                failureCallback.onFailure(-4, "Unknown Error");
                            }
                        }
                        TPDAPIHelper.getFraudId(TPDSamsungPay.this.context, TPDSetup.getInstance(TPDSamsungPay.this.context).getAppID(), TPDSetup.getInstance(TPDSamsungPay.this.context).getAppKey(), TPDSetup.getInstance(TPDSamsungPay.this.context).getStoredC1(), this);
                        break;
                    case GetFraudId:
                        try {
                            // The returned c1 overwrites the stored one; a missing field is only
                            // logged.
                            String c1 = response.getString("c1");
                            TPDSetup.getInstance(TPDSamsungPay.this.context).saveC1(c1);
                        } catch (Exception e) {
                            SDKLog.d(TAG, " exception while get fraud id :" + e.getMessage());
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Null arguments make the constructor return early, leaving context, merchant and
        // partnerId null.
        if (context == null || partnerId == null || merchant == null) {
            return;
        } else {
            // Keeping the application context means this object holds no Activity.
            this.context = context.getApplicationContext();
            this.merchant = merchant;
            this.partnerId = partnerId;
        }
    }

    /* TPD method */

    /**
     * Is samsung pay available.
     *
     * @param listener the listener
     */
    public void isSamsungPayAvailable(final TPDSamsungPayStatusListener listener) {
        try {
            Bundle extras = new Bundle();
            // Both the status check and the payment need the in-app payment service type, so
            // PaymentLauncher.start builds the same extras.
            extras.putString(SpaySdk.PARTNER_SERVICE_TYPE, SpaySdk.ServiceType.INAPP_PAYMENT.toString());
            PartnerInfo partnerInfo = new PartnerInfo(partnerId, extras);


            SamsungPay mSPayService = new SamsungPay(context, partnerInfo);


            // The answer arrives asynchronously on the StatusListener; the given listener is
            // called from there, not before this method returns.
            mSPayService.getSamsungPayStatus(new StatusListener() {

                // Every status that reaches onSuccess yields true, even not ready or not allowed
                // temporarily; only the message differs. For example, SPAY_NOT_READY gives (true,
                // "Samsung Pay is not activated"), and any other status keeps the supported
                // message.
                public void onSuccess(int status, Bundle bundle) {
                    String aStatus = "Samsung Pay is supported";
                    if (status == SpaySdk.SPAY_NOT_READY) {
                        aStatus = "Samsung Pay is not activated";
                    } else if (status == SpaySdk.SPAY_NOT_ALLOWED_TEMPORALLY) {
                        aStatus = "Samsung Pay is not allowed temporarily";
                    }
                    listener.onStatus(true, aStatus);
                }

                public void onFail(int errorCode, Bundle bundle) {
                    // Each known error code maps to a fixed message with the flag false; unknown
                    // codes share the version-check message.
                    String error = "";
                    switch (errorCode) {
                        case SpaySdk.ERROR_SPAY_APP_NEED_TO_UPDATE:
                            error = "Samsung Pay app need to be upgraded.";
                            break;
                        case SpaySdk.ERROR_SPAY_SETUP_NOT_COMPLETED:
                            error = "Samsung Pay setup is not completed";
                            break;
                        case SpaySdk.ERROR_SPAY_SDK_NEED_TO_UPDATE:
                            error = "Currently installed Samsung Pay SDK is not supported";
                            break;
                        default:
                            //unknown error
                            error = "Samsung Pay new version check error";
                            break;
                    }
                    listener.onStatus(false, error);
                }
            });
        } catch (Exception e) {
            // Synchronous failures while building PartnerInfo or SamsungPay land here; they are
            // reported and passed to the listener with the exception's message, which may be null.
            TPDReporter.sendExceptionHappendReport(context, e);
            if (listener != null) {
                listener.onStatus(false, e.getMessage());
            }
        }
    }

    /**
     * Gets prime.
     *
     * @param itemPrice       the item price
     * @param shippingPrice   the shipping price
     * @param tax             the tax
     * @param totalPrice      the total price
     * @param successCallback the success callback
     * @param failureCallback the failure callback
     */
    public void getPrime(String itemPrice, String shippingPrice, String tax, String totalPrice, TPDTokenSuccessCallback successCallback, TPDTokenFailureCallback failureCallback) {
        try {
            // The callbacks are kept on the instance so the later payment result can reach them; a
            // new getPrime replaces them.
            this.successCallback = successCallback;
            this.failureCallback = failureCallback;

            // Each call gets a new PaymentLauncher holding the prices and its own PaymentManager;
            // an exception while starting it becomes -4 "Unknown Error".
            new PaymentLauncher(itemPrice, shippingPrice, tax, totalPrice).start();
        } catch (Exception e) {
            TPDReporter.sendExceptionHappendReport(context, e);
            if (failureCallback != null) {
                failureCallback.onFailure(-4, "Unknown Error");
            }
        }
    }

    /* Merchant method */

    private PaymentInfo buildPaymentInfo(String itemPrice, String shippingPrice, String tax, String totalPrice) {

        // Merchant name and Samsung merchant id come from TPDMerchant; the order number is a fixed
        // string, so every request carries the same reference.
        final String DEMO_ACC_MERCHANT_NAME = merchant.getMerchantName();
        final String DEMO_MERCHANT_ID = merchant.getSamsungMerchantId();
        final String MERCHANT_REFERENCE = "SRFORVISA";

        // mCurrencyCode : SPAY : country specific
        final String mCurrencyCode = merchant.getCurrencyCode();

        // Prices are passed on as the strings the caller gave; no sum or format check happens
        // here.
        final PaymentInfo.Amount amount = new PaymentInfo.Amount.Builder()
                .setCurrencyCode(mCurrencyCode)
                .setItemTotalPrice(itemPrice) // mGoodsAmount
                .setShippingPrice(shippingPrice) // mShipping amount
                .setTax(tax)
                .setTotalPrice(totalPrice) // mTotalAmount
                .build();
        // Uses the 3DS protocol, with no cardholder name and no recurring payment; allowed brands
        // come from the merchant's networks through toSamsungBrands.
        return new PaymentInfo.Builder()
                .setMerchantId(DEMO_MERCHANT_ID)
                .setOrderNumber(MERCHANT_REFERENCE)
                .setMerchantName(DEMO_ACC_MERCHANT_NAME)
                .setPaymentProtocol(PaymentInfo.PaymentProtocol.PROTOCOL_3DS)
                .setAllowedCardBrands(toSamsungBrands(merchant.getSupportedNetworks()))
                .setCardHolderNameEnabled(false)
                .setRecurringEnabled(false)
                .setAmount(amount)
                .build();
    }


    /**
     * Builds a list rather than an array so that unmatched types can be dropped; for example,
     * values {2, 1, 0} give [VISA, UNKNOWN_CARD]. An empty input gives an empty list.
     */
    private List<SpaySdk.Brand> toSamsungBrands(TPDCard.CardType[] supportedNetworks) {
        List<SpaySdk.Brand> result = new ArrayList<>();
        for (int i = 0; i < supportedNetworks.length; i++) {
            SpaySdk.Brand supportedNetwork;
            // card type values: 0 unknown, 2 VISA, 3 MasterCard, 4 American Express; others are skipped
            switch (supportedNetworks[i].getValue()) {
                case 2:
                    supportedNetwork = SpaySdk.Brand.VISA;
                    break;
                case 4:
                    supportedNetwork = SpaySdk.Brand.AMERICANEXPRESS;
                    break;
                case 3:
                    supportedNetwork = SpaySdk.Brand.MASTERCARD;
                    break;
                case 0:
                    supportedNetwork = SpaySdk.Brand.UNKNOWN_CARD;
                    break;
                default:
                    continue;
            }
            result.add(supportedNetwork);
        }
        return result;
    }


    /**
     * Holds one payment attempt: the four price strings are fixed at construction, and start
     * creates the PaymentManager and opens the payment, passing this launcher as the transaction
     * listener.
     */
    private class PaymentLauncher implements PaymentManager.TransactionInfoListener {
        private final String itemPrice, shippingPrice, tax, totalPrice;
        private PaymentManager paymentManager;

        PaymentLauncher(String itemPrice, String shippingPrice, String tax, String totalPrice) {
            this.itemPrice = itemPrice;
            this.shippingPrice = shippingPrice;
            this.tax = tax;
            this.totalPrice = totalPrice;
        }

        private void start() {
            Bundle extras = new Bundle();
            extras.putString(SpaySdk.PARTNER_SERVICE_TYPE, SpaySdk.ServiceType.INAPP_PAYMENT.toString());
            PartnerInfo partnerInfo = new PartnerInfo(partnerId, extras);
            // Stored in a field of the launcher, so the manager stays referenced by it after start
            // returns.
            paymentManager = new PaymentManager(context, partnerInfo);
            paymentManager.startInAppPay(buildPaymentInfo(itemPrice, shippingPrice, tax, totalPrice), this);
        }
    }

}
