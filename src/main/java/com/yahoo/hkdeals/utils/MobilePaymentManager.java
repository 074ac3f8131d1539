/*
 * Wraps the TapPay SDK and the app's order services to take a Google Pay payment, as one
 * process-wide instance that keeps the SDK's merchant, consumer and Google Pay objects between
 * calls. init must run first to set up the SDK and build the merchant and consumer, then
 * initGooglePay binds them to an Activity. The Google Pay methods fail or do nothing before that
 * binding exists or after clearGooglePay drops it. A payment can go through
 * checkGooglePayAvailability, requestGooglePayment, requestPrime with the returned PaymentData,
 * and requestPaymentWithPrime, while requestOrder and requestCancelOrder check or fail an order.
 * Network calls are wrapped in lazy Rx types, so each subscription sends its own request through
 * NActivity.async.
 */
package com.yahoo.hkdeals.utils;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.WalletConstants;
import com.google.gson.Gson;
import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.model.request.JsonRequest;
import com.yahoo.hkdeals.model.request.OrderDetailRequest;
import com.yahoo.hkdeals.model.request.OrderRequest;
import com.yahoo.hkdeals.model.request.PaymentRequest;
import com.yahoo.hkdeals.model.response.OrderDetailResponse;
import com.yahoo.hkdeals.model.response.PaymentResponse;
import com.yahoo.hkdeals.model.service.OrderDetailService;
import com.yahoo.hkdeals.model.service.OrderService;
import com.yahoo.hkdeals.model.service.PaymentService;

import io.reactivex.Completable;
import io.reactivex.Single;

import tech.velreto.tpdirect.api.TPDCard;
import tech.velreto.tpdirect.api.TPDConsumer;
import tech.velreto.tpdirect.api.TPDGooglePay;
import tech.velreto.tpdirect.api.TPDMerchant;
import tech.velreto.tpdirect.api.TPDServerType;
import tech.velreto.tpdirect.api.TPDSetup;

public class MobilePaymentManager {

    /**
     * Request code handed to TPDGooglePay.requestPayment, so the caller can pick out the Google
     * Pay result by this value.
     */
    public static final int REQUEST_CODE_TAPPAY_PAYMENT = 100;

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile MobilePaymentManager instance;
    /**
     * Set only by initGooglePay and cleared by clearGooglePay; while null, the Google Pay methods
     * below error out or return early.
     */
    private TPDGooglePay googlePay;
    /**
     * Created by init; its supported auth methods are later rewritten by
     * checkGooglePayAvailability and requestGooglePayment.
     */
    private TPDMerchant merchant;
    private TPDConsumer consumer;

    private MobilePaymentManager() {

    }

    /**
     * Lazily creates the single instance; the outer check skips locking once it exists.
     */
    public static MobilePaymentManager getInstance() {
        if (instance == null) {
            synchronized (MobilePaymentManager.class) {
                // Second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new MobilePaymentManager();
                }
            }
        }
        return instance;
    }

    /**
     * Emits whether Google Pay can be used, or an IllegalStateException before initGooglePay. It
     * first resets the shared merchant to accept both 3DS cryptograms and plain card numbers,
     * widening the 3DS-only setting that requestGooglePayment leaves; merchant must already exist
     * from init.
     */
    public Single<Boolean> checkGooglePayAvailability() {

        if (googlePay == null) {
            return Single.error(new IllegalStateException("TPDGooglePay not init"));
        }

        this.merchant.setSupportedAuthMethods(
                new TPDCard.AuthMethod[] {
                        TPDCard.AuthMethod.Cryptogram3DS,
                        TPDCard.AuthMethod.PanOnly });

        // The SDK check starts only on subscription; the second callback argument is ignored and
        // this emitter is only ever given success.
        return Single.create(emitter -> googlePay.isGooglePayAvailable((isAvailable, utcPayTransactionState) -> emitter.onSuccess(isAvailable)));
    }

    /**
     * Afterwards checkGooglePayAvailability and requestPrime emit IllegalStateException and
     * requestGooglePayment does nothing until initGooglePay runs again.
     */
    public void clearGooglePay() {
        this.googlePay = null;
    }

    /**
     * Must run before initGooglePay, which passes on the merchant and consumer built here. Release
     * builds use the Production server; other builds use Sandbox only when the staging_api
     * preference is true, and Production otherwise.
     */
    public void init(Context context) {
        // TapPay app id and app key
        TPDSetup.initInstance(
                context,
                0,
                "YOUR_TAPPAY_APP_KEY",
                EnvironmentUtils.isRelease() ? TPDServerType.Production :
                        (SharedPrefManager.getBoolean("staging_api", false) ? TPDServerType.Sandbox :
                        TPDServerType.Production) );

        this.merchant = new TPDMerchant();
        this.merchant.setSupportedNetworks(
                new TPDCard.CardType[] {TPDCard.CardType.Visa, TPDCard.CardType.MasterCard});

        this.merchant.setSupportedAuthMethods(
                new TPDCard.AuthMethod[] {
                        TPDCard.AuthMethod.Cryptogram3DS,
                        TPDCard.AuthMethod.PanOnly });

        this.consumer = new TPDConsumer();
        this.consumer.setPhoneNumberRequired(false);
        this.consumer.setShippingAddressRequired(false);
        this.consumer.setEmailRequired(false);
    }

    /**
     * Binds the SDK to this Activity with the current merchant and consumer; called before init,
     * both are still null.
     */
    public void initGooglePay(@NonNull Activity activity) {
        this.googlePay = new TPDGooglePay(activity, this.merchant, this.consumer);
    }

    /**
     * Marks the order failed with a PUT to the order service. Nothing is sent until subscription;
     * it completes when a non-null response passes isHttpSuccess for PUT and errors otherwise,
     * including on a null body.
     */
    public Completable requestCancelOrder(@NonNull String orderNumber, @NonNull NActivity activity) {
        OrderService service = new OrderService(RequestType.PUT);
        service.setOrderNumber(orderNumber);

        OrderRequest request = new OrderRequest();
        request.status = "{\"status\":\"FAILED\"}";
        return Completable.create(emitter -> activity.async(body -> {
            if (body != null && activity.isHttpSuccess(((ServiceResponse) body).resCode, RequestType.PUT)) {
                emitter.onComplete();
            } else {
                emitter.onError(new RuntimeException("Request cancel order failed"));
            }
        }, request, service));
    }

    /**
     * Opens the Google Pay sheet for a final HKD total, and silently returns when initGooglePay
     * has not run. It narrows the shared merchant to 3DS cryptograms only. The price string comes
     * from String.valueOf, so 99.5 becomes "99.5" and 100.0 becomes "100.0".
     */
    public void requestGooglePayment(@NonNull Double amount) {
        if (googlePay == null) {
            return;
        }
        merchant.setSupportedAuthMethods(new TPDCard.AuthMethod[]{TPDCard.AuthMethod.Cryptogram3DS});
        googlePay.requestPayment(TransactionInfo.newBuilder()
                .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                .setTotalPrice(String.valueOf(amount))
                .setCurrencyCode("HKD")
                .build(),REQUEST_CODE_TAPPAY_PAYMENT);
    }

    /**
     * Fetches order details with an empty request and completes only when the code passes
     * isHttpSuccess and the status is exactly "OK"; any other outcome, including a null body,
     * errors.
     */
    public Completable requestOrder(@NonNull String orderId, @NonNull NActivity activity) {
        OrderDetailService service = new OrderDetailService();
        service.setOrderID(orderId);

        OrderDetailRequest request = new OrderDetailRequest();

        return Completable.create(emitter -> activity.async(body -> {
            if (body != null && activity.isHttpSuccess(((ServiceResponse) body).resCode)
                    && "OK".equals(((OrderDetailResponse) body).status)) {
                emitter.onComplete();
            } else {
                emitter.onError(new RuntimeException("Request order detail failed"));
            }
        }, request, service));
    }

    /**
     * Sends the TapPay prime for this order. The PaymentRequest is serialized with Gson into
     * JsonRequest.json, so the body carries it as a JSON string; success needs an HTTP success
     * code and a response code of exactly "202".
     */
    public Completable requestPaymentWithPrime(@NonNull String orderId, @NonNull NActivity activity, @NonNull String prime) {
        PaymentService service = new PaymentService();
        service.setOrderId(orderId);

        PaymentRequest request = new PaymentRequest();
        request.paymentToken = prime;

        JsonRequest jsonRequest = new JsonRequest();
        Gson gson = new Gson();
        jsonRequest.json = gson.toJson(request);

        return Completable.create(emitter -> activity.async(body -> {
            // Casting a null body yields null, which the check below turns into an error.
            PaymentResponse response = (PaymentResponse) body;
            if (response != null &&
                    (activity.isHttpSuccess(((ServiceResponse) body).resCode) && "202".equals(response.code))) {
                emitter.onComplete();
            } else {
                emitter.onError(new RuntimeException("Request payment with prime failed"));
            }
        }, jsonRequest, service));
    }

    /**
     * Exchanges Google Pay PaymentData for a TapPay prime token; fails at once with
     * IllegalStateException when initGooglePay has not run, otherwise asks the SDK on subscription
     * and errors with the SDK's message on failure. Card info from the success callback is
     * dropped.
     */
    public Single<String> requestPrime(@NonNull PaymentData paymentData) {
        if (googlePay == null) {
            return Single.error(new IllegalStateException("TPDGooglePay not init"));
        }
        return Single.create(emitter -> googlePay.getPrime(
                paymentData,
                (prime, cardInfo) -> emitter.onSuccess(prime),
                (i, s) -> emitter.onError( new RuntimeException("TPDGooglePay request prime failed with error msg " + s) )));
    }
}
