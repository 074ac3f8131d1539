package tech.velreto.tpdirect.callback;

/**
 * Stand-in for the payment SDK's callback: whether the wallet can pay.
 */
public interface TPDPayWithGoogleListener {
    void onReadyToPayChecked(boolean isReadyToPay, String message);
}
