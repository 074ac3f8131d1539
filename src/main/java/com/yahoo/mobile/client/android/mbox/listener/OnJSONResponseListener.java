package com.yahoo.mobile.client.android.mbox.listener;

import org.json.JSONObject;

/**
 * Interface definition for a callback to be invoked when retrieving data from the Mbox server for a JSON request
 */
public interface OnJSONResponseListener extends OnResponseListener {
    /**
     * Called when the Mbox SDK has successfully retrieved data from the Mbox server
     * @param respData The JSON data retrieved from the Mbox server
     */
    void onSuccess(JSONObject respData);
}
