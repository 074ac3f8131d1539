package tech.velreto.tpdirect.api;

import android.app.Activity;

import tech.velreto.tpdirect.callback.TPDPayWithGoogleListener;

/**
 * The wallet payment flow of TPDPayWithGoogle under the name the app uses. Check availability
 * before requestPayment: the check creates the payments client.
 */
public class TPDGooglePay extends TPDPayWithGoogle {

    public TPDGooglePay(Activity activity, TPDMerchant merchant, TPDConsumer consumer) {
        super(activity, merchant, consumer);
    }

    public void isGooglePayAvailable(TPDPayWithGoogleListener listener) {
        canUserPayWithGoogle(listener);
    }
}
