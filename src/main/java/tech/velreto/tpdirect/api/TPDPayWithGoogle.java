/*
 * Connects the SDK to Google Pay through the Play services wallet. The constructor stores the
 * activity, merchant and consumer, and picks the wallet environment from TPDSetup's stored server
 * type. canUserPayWithGoogle creates the PaymentsClient and asks whether card payment is possible.
 * requestPayment builds a PaymentDataRequest from the merchant's networks and the consumer's
 * requirements, and launches it for an activity result. getPrime sends the returned gateway token
 * to the backend; the replies come back to this object as a TPDTaskListener, which passes the
 * prime or the error to the stored callbacks and then refreshes the fraud id (c1).
 * canUserPayWithGoogle must run before requestPayment, because it is the only place paymentsClient
 * is set.
 */
package tech.velreto.tpdirect.api;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.R;
import tech.velreto.tpdirect.callback.TPDPayWithGoogleListener;
import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.callback.TPDTokenSuccessCallback;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * The type Tpd pay with google.
 */
@Deprecated
public class TPDPayWithGoogle implements TPDTaskListener {

    private final String TAG = "TPDPayWithGoogle";

    private Context context;
    private Activity activity;
    private TPDMerchant merchant;
    private TPDConsumer consumer;
    private PaymentsClient paymentsClient;
    private TPDTokenSuccessCallback successCallback;
    private TPDTokenFailureCallback failureCallback;
    /**
     * Wallet environment code passed to WalletOptions; the constructor overwrites it from
     * TPDSetup's stored server type.
     */
    private int environment = 3;
    /**
     * Gateway token from the last PaymentData given to getPrime, which sends it to
     * getGooglePayPrime.
     */
    private String token;

    /**
     * Initiates an instance of TPDPayWithGoogle.
     *
     * @param activity the activity
     * @param merchant the merchant
     * @param consumer the consumer
     */
    @Deprecated
    public TPDPayWithGoogle(Activity activity, TPDMerchant merchant, TPDConsumer consumer) {
        // If any argument is null the constructor returns early and leaves every field unset, so
        // environment keeps its initial value.
        if (activity == null || merchant == null || consumer == null) {
            return;
        } else {
            this.merchant = merchant;
            this.consumer = consumer;
            // Production maps to the production wallet environment and Sandbox to test.
            // getServerType reads preferences through the context stored by an earlier TPDSetup
            // call, so TPDSetup must already have been given a context.
            environment = TPDSetup.getServerType().equals(TPDServerType.Production) ? WalletConstants.ENVIRONMENT_PRODUCTION : WalletConstants.ENVIRONMENT_TEST;
            this.activity = activity;
            // The application context serves string resources, reporting and TPDSetup; the
            // activity serves the PaymentsClient and receives the payment result.
            context = activity.getApplicationContext();

            //Initializes the TPDSetup instance
            TPDSetup.getInstance(context);
        }
    }

    /**
     * Allows both plain and tokenized cards, copies the consumer's phone, email and shipping
     * flags, limits cards to the merchant's networks, and asks for gateway-type tokenization so
     * that getPrime can exchange the resulting token for a prime.
     */
    private PaymentDataRequest buildPaymentDataRequest(TransactionInfo transactionInfo) {
        PaymentDataRequest.Builder wallet = PaymentDataRequest.newBuilder()
                .setTransactionInfo(transactionInfo)
                .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
                .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
                .setPhoneNumberRequired(consumer.isPhoneNumberRequired())
                .setEmailRequired(consumer.isEmailRequired())
                .setShippingAddressRequired(consumer.isShippingAddressRequired());

        ArrayList<Integer> listOfSupportedNetworks = new ArrayList<>();
        // The card requirements builder takes a collection of Integer, so the int[] from
        // toGoogleNetworkCodes is boxed into a list one value at a time.
        int[] merchantSupportedNetwork = toGoogleNetworkCodes(merchant.getSupportedNetworks());
        for (int aMerchantSupportedNetwork : merchantSupportedNetwork) {
            listOfSupportedNetworks.add(aMerchantSupportedNetwork);
        }

        wallet.setCardRequirements(
                CardRequirements.newBuilder()
                        .addAllowedCardNetworks(listOfSupportedNetworks)
                        .build());


        // The gateway name comes from the gateway_processor_name string resource; together with
        // the fixed gatewayMerchantId it forms the tokenization parameters of the request.
        wallet.setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters.newBuilder()
                .setPaymentMethodTokenizationType(WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY)
                .addParameter("gateway", context.getString(R.string.gateway_processor_name))
                .addParameter("gatewayMerchantId", "tappay")
                .build());
        return wallet.build();
    }

    /**
     * Maps each card type to a Google card network constant by position, so the result always has
     * the same length as the input; for example, values {2, 0, 4} become VISA, OTHER, AMEX.
     * Unmatched values become CARD_NETWORK_OTHER rather than being dropped.
     */
    private int[] toGoogleNetworkCodes(TPDCard.CardType[] supportedNetworks) {
        int[] result = new int[supportedNetworks.length];
        for (int i = 0; i < supportedNetworks.length; i++) {
            // card type values: 0 unknown, 1 JCB, 2 VISA, 3 MasterCard, 4 American Express
            switch (supportedNetworks[i].getValue()) {
                case 2:
                    result[i] = WalletConstants.CARD_NETWORK_VISA;
                    break;
                case 4:
                    result[i] = WalletConstants.CARD_NETWORK_AMEX;
                    break;
                case 3:
                    result[i] = WalletConstants.CARD_NETWORK_MASTERCARD;
                    break;
                case 1:
                    result[i] = WalletConstants.CARD_NETWORK_JCB;
                    break;
                case 0:
                default:
                    result[i] = WalletConstants.CARD_NETWORK_OTHER;
                    break;
            }
        }
        return result;
    }

    /**
     * Can user pay with google callback.
     *
     * @param pwgListener the pwg listener
     */
    @Deprecated
    public void canUserPayWithGoogle(final TPDPayWithGoogleListener pwgListener) {
        // With no listener there is nowhere to send the answer, so nothing is done and
        // paymentsClient stays unset.
        if (pwgListener == null) {
            return;
        }
        try {
            // Created here and reused by requestPayment, in the environment chosen by the
            // constructor; each call replaces the previous client.
            paymentsClient = Wallet.getPaymentsClient(activity,
                    new Wallet.WalletOptions.Builder()
                            .setEnvironment(environment)
                            .build());

            IsReadyToPayRequest.Builder readyToPayRequest = IsReadyToPayRequest.newBuilder()
                    .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
                    .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD);

            // The check is asynchronous: the listener is called when the task completes, not
            // before this method returns.
            paymentsClient.isReadyToPay(readyToPayRequest.build()).addOnCompleteListener(
                    new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            try {
                                // getResult rethrows an ApiException from the task; such a failure
                                // is reported as not ready, with the same empty message.
                                boolean result = task.getResult(ApiException.class);
                                pwgListener.onReadyToPayChecked(result, "");
                            } catch (ApiException exception) {
                                pwgListener.onReadyToPayChecked(false, "");
                            }
                        }
                    });
        } catch (Exception e) {
            // Synchronous failures, such as a null activity, are reported and answered as not
            // ready, so the listener still gets an answer.
            TPDReporter.sendExceptionHappendReport(context, e);
            pwgListener.onReadyToPayChecked(false, "");
        }
    }

    /**
     * Gets prime.
     *
     * @param paymentData     the payment data
     * @param successCallback the success callback
     * @param failureCallback the failure callback
     */
    @Deprecated
    public void getPrime(PaymentData paymentData, TPDTokenSuccessCallback successCallback, TPDTokenFailureCallback failureCallback) {
        try {
            // The callbacks are stored on the instance because the prime arrives later through
            // onTaskSuccess or onTaskFailed; a second getPrime replaces them.
            this.successCallback = successCallback;
            this.failureCallback = failureCallback;

            if (paymentData == null) {
                if (this.failureCallback != null) {
                    this.failureCallback.onFailure(88009, "Can not obtain payment data.");
                }
                return;
            }

            PaymentMethodToken paymentMethodToken = paymentData.getPaymentMethodToken();
            // Any exception while reading the token is caught below and answered with -4 "Unknown
            // Error".
            token = paymentMethodToken.getToken();

            // Sends the token with the stored app id, app key and c1; this object is the listener,
            // so the answer arrives as GetGooglePayPrime in onTaskSuccess or onTaskFailed.
            TPDAPIHelper.getGooglePayPrime(this.context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), this.token, TPDSetup.getInstance(context).getStoredC1(), this);
        } catch (Exception e) {
            TPDReporter.sendExceptionHappendReport(context, e);
            if (this.failureCallback != null) {
                this.failureCallback.onFailure(-4, "Unknown Error");
            }
        }
    }

    /**
     * Request payment.
     *
     * @param transactionInfo the transaction info
     * @param REQUEST_CODE    the request code
     */
    @Deprecated
    public void requestPayment(TransactionInfo transactionInfo, int REQUEST_CODE) {
        try {
            // Needs paymentsClient from canUserPayWithGoogle; if it was never set, the resulting
            // exception is only reported and no payment sheet opens.
            PaymentDataRequest request = buildPaymentDataRequest(transactionInfo);
            if (request != null) {
                // resolveTask shows the payment sheet and delivers the outcome to the activity's
                // onActivityResult under REQUEST_CODE; PaymentData can be taken from there and
                // given to getPrime.
                AutoResolveHelper.resolveTask(
                        paymentsClient.loadPaymentData(request),
                        activity,
                        REQUEST_CODE);
            }
        } catch (Exception e) {
            TPDReporter.sendExceptionHappendReport(context, e);
        }
    }

    /* Implement TPDTaskListener method */
    @Override
    public void onTaskFailed(int status, String msg, TPDAPIHelper.TPDAPI tpdApi) {
        // A prime failure is passed to the caller and still triggers a fraud id refresh, while a
        // fraud id failure is only logged; both are then reported. Any other API returns without a
        // report.
        switch (tpdApi) {
            case GetGooglePayPrime:
                if (this.failureCallback != null) {
                    this.failureCallback.onFailure(status, msg);
                }
                // Refreshed after every prime attempt with this object as listener, so the result
                // comes back here as GetFraudId.
                TPDAPIHelper.getFraudId(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), TPDSetup.getInstance(context).getStoredC1(), this);
                break;
            case GetFraudId:
                SDKLog.d(TAG, " Get fraud id failed :" + msg);
                break;
            default:
                SDKLog.e(TAG, "Wrong tpdApi:" + tpdApi);
                return;
        }

        TPDReporter.sendApiFailedReport(context, tpdApi, "", status, msg, "", "");
    }

    @Override
    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI tpdApi) {
        switch (tpdApi) {
            case GetGooglePayPrime:
                try {
                    // A response without a prime string throws JSONException, which becomes -4
                    // "Unknown Error".
                    String prime = response.getString("prime");
                    if (this.successCallback != null) {
                        // No card details are taken from the payment data, so the card info is all
                        // empty strings and zeros.
                        this.successCallback.onSuccess(prime, new TPDCardInfo("", "", "", 0, 0, "", "", ""));
                    }
                } catch (JSONException e) {
                    if (this.failureCallback != null) {
                        this.failureCallback.onFailure(-4, "Unknown Error");
                    }
                }
                // Runs whether or not the prime was parsed.
                TPDAPIHelper.getFraudId(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), TPDSetup.getInstance(context).getStoredC1(), this);
                break;
            case GetFraudId:
                try {
                    JSONObject dataJSON = response;
                    // The new c1 replaces the stored one used by later requests and reports; a
                    // missing field is only logged.
                    String c1 = dataJSON.getString("c1");
                    TPDSetup.getInstance(context).saveC1(c1);
                } catch (Exception e) {
                    SDKLog.d(TAG, " exception while get fraud id :" + e.getMessage());
                }
                break;
            default:
                SDKLog.e(TAG, "Wrong tpdApi:" + tpdApi);
                break;
        }
    }

}
