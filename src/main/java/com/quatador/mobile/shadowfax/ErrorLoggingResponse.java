package com.quatador.mobile.shadowfax;

import java.util.Map;

/**
 * What a failed request reports: the telemetry event with its parameters, and the error handed to
 * the caller.
 */
class ErrorLoggingResponse {

    final String eventName;
    final Map<String, String> params;
    final int requestErrorCode;
    final String errorMsg;

    ErrorLoggingResponse(String eventName, Map<String, String> params, int requestErrorCode, String errorMsg) {
        this.eventName = eventName;
        this.params = params;
        this.requestErrorCode = requestErrorCode;
        this.errorMsg = errorMsg;
    }
}
