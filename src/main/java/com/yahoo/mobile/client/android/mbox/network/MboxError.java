/*
 * Lists the error outcomes that OnResponseListener.onFailure can report, each carrying a short
 * readable message returned by getMsg.
 */
package com.yahoo.mobile.client.android.mbox.network;

public enum MboxError {
    ERR_OK              ("ok"),
    ERR_NETWORK         ("network not available"),
    ERR_HTTP            ("http exception"),
    ERR_SERVER_INTERNAL ("server internal error")
    ;

    private String mMsg;

    MboxError(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
