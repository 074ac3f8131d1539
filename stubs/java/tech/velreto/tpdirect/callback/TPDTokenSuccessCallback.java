package tech.velreto.tpdirect.callback;

import tech.velreto.tpdirect.api.TPDCardInfo;

/**
 * Stand-in for the payment SDK's callback: a prime was issued.
 */
public interface TPDTokenSuccessCallback {
    void onSuccess(String prime, TPDCardInfo cardInfo);
}
