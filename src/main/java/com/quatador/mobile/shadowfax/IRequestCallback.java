package com.quatador.mobile.shadowfax;

import java.util.List;

/**
 * Outcome of a request to the push server.
 */
public interface IRequestCallback {

    void onSuccess();

    /**
     * @param requestErrorCode 1 generic, 2 no network, 3 device time off, 4 timeout, else the HTTP status
     */
    void onError(int requestErrorCode, String errorMsg);

    /**
     * Outcome of reading the device's associations.
     */
    interface GetAssociationCallback {

        void onSuccess(List<Association> associations);

        void onError(int requestErrorCode, String errorMsg);
    }
}
