package com.quatador.mobile.network.core;

import java.io.IOException;

public class NetworkException extends IOException {
    private String mResponseBody;
    private final int mResponseCode;

    /**
     * Indicates error completing the network call -- may be a connection timeout,
     * interruption, etc.
     */
    final public static int ERROR_CODE_NETWORK_ERROR = 0;

    /*
     * Indicates that the network call completed successfully, but got non-HTTP_OK (200) response.
     */
    final public static int ERROR_CODE_NON_HTTP_OK_RESPONSE = 1;

    /**
     * Constructor
     *
     * @param responseCode error response code
     * @param msg error message (ie, from network stack, or developer defined message)
     * @param responseBody error response body, if any
     */
    public NetworkException(int responseCode, String msg, final String responseBody) {
        super(msg);
        mResponseBody = responseBody;
        this.mResponseCode = responseCode;
    }

    /**
     *  @return response body, in raw string, may be null if no response body was present
     */
    final public String getResponseBody() {
        return mResponseBody;
    }

    /**
     * @return error response code, or 0 if no response code is applicable (ie network error before a response code
     * was returned)
     */
    final public int getResponseCode() {
        return mResponseCode;
    }

    @Override
    final public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        String message = getMessage();
        if (message != null) {
            stringBuilder.append(message).append(", ");
        }
        return  stringBuilder.append("response code: " + mResponseCode + ", ")
                .append("response body: ").append(mResponseBody == null ? "null" : mResponseBody).toString();
    }
}
