package com.yahoo.mobile.client.android.mbox.listener;

import com.yahoo.mobile.client.android.mbox.network.MboxError;

/**
 * Interface definition for a callback to be invoked when an error is encountered sending a request to or retrieving data from the Mbox server
 */
public interface OnResponseListener {
    /**
     * Called when the Mbox SDK has failed to send a request or if the data retrieved from the Mbox server for the request is invalid
     * @param errcode The error code corresponding to the error encountered
     */
    void onFailure(MboxError errcode);
}
