package tech.velreto.tpdirect.callback;

/**
 * Stand-in for the payment SDK's callback: no prime, with a status and a message.
 */
public interface TPDTokenFailureCallback {
    void onFailure(int status, String message);
}
