/*
 * IOException that carries an HTTP response code and, when given, a response body. toString joins
 * the message, code and body into one line. The getters expose the code and the body.
 */
package com.quatador.mobile.platform.phoenix.core;

import java.io.IOException;

public class HttpConnectionException extends IOException {
    /**
     * Stays null when the two-argument constructor is used.
     */
    private String mRespBody;
    private int mRespCode;

    public HttpConnectionException(int respCode, String message) {
        super(message);
        mRespCode = respCode;
    }

    public HttpConnectionException(int respCode, String message, String respBody) {
        super(message);
        mRespBody = respBody;
        mRespCode = respCode;
    }

    /**
     * For message "timeout", code 500 and no body, this gives "timeout, response code: 500,
     * response body: null"; if there is no message, that part is left out.
     */
    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        String exceptionMessage = getMessage();
        if (exceptionMessage != null) {
            stringBuilder.append(exceptionMessage).append(", ");
        }
        stringBuilder.append("response code: ").append(mRespCode).append(", ");
        stringBuilder.append("response body: ").append(mRespBody == null ? "null" : mRespBody);
        return stringBuilder.toString();
    }

    public final int getRespCode() {
        return mRespCode;
    }

    public final String getRespBody() {
        return mRespBody;
    }
}
