package tech.velreto.tpdirect.callback;

/**
 * Stand-in for the payment SDK's callback: whether the device wallet can pay.
 */
public interface TPDSamsungPayStatusListener {
    void onStatus(boolean isAvailable, String status);
}
