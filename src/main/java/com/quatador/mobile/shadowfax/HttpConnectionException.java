package com.quatador.mobile.shadowfax;

/**
 * A request to the push server that failed: the error code (see {@link IRequestCallback#onError}),
 * its message and, when the server answered, the body it sent.
 */
class HttpConnectionException extends Exception {

    private final int responseCode;
    private final String responseBody;

    HttpConnectionException(int responseCode, String message) {
        this(responseCode, message, (String) null);
    }

    HttpConnectionException(int responseCode, String message, String responseBody) {
        super(message);
        this.responseCode = responseCode;
        this.responseBody = responseBody;
    }

    /**
     * A timeout the server reported (408, 504); the flag marks it as such and carries no body.
     */
    HttpConnectionException(int responseCode, String message, int serverTimeout) {
        this(responseCode, message, (String) null);
    }

    int getResponseCode() {
        return responseCode;
    }

    String getResponseBody() {
        return responseBody;
    }
}
