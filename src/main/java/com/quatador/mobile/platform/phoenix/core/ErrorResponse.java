/*
 * Parses a JSON error body into an ErrorResponse that keeps only its "error" string.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ErrorResponse {

    private String error;

    static ErrorResponse parseErrorResponse(String rawJson) {
        ErrorResponse response;
        // Null or empty input gives null. Malformed JSON or a missing "error" key is logged and
        // also gives null.
        if (TextUtils.isEmpty(rawJson)) {
            return null;
        }
        try {
            JSONObject jsonObj = new JSONObject(rawJson);
            response = new ErrorResponse();
            response.error = jsonObj.getString("error");
            String errorDesc = jsonObj.optString("error_description");
        } catch (JSONException e) {
            PhoenixUtils.PhoenixLogger.logInfo("ErrorResponse", "Parsing error response failed");
            return null;
        }
        return response;
    }

    String getError() {
        return error;
    }

}
