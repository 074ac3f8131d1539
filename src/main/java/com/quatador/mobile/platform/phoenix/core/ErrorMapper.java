/*
 * Translates an OnGetTokenResponse error code into a numeric toast code and a short internal
 * message, stored under "error_code" and "p_e_msg".
 */
package com.quatador.mobile.platform.phoenix.core;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

class ErrorMapper {
    // Maps a registration error code to a toast error code and an internal error message
    static Map<String, Object> buildErrorMap(@Nullable Map<String, Object> errorMap, int errorCode)
    {
        // The six known constants map to toast codes 1 to 6 in the order checked. Any other code
        // becomes 7 with "General error".
        int toastErrorCode;
        String internalErrorMessage;
        if (OnGetTokenResponse.INVALID_REQUEST == errorCode) {
            toastErrorCode = 1;
            internalErrorMessage = "Invalid request";
        } else if (OnGetTokenResponse.REAUTHORIZE_USER == errorCode) {
            toastErrorCode = 2;
            internalErrorMessage = "Reauthorize user";
        } else if (OnGetTokenResponse.UNAUTHORIZED_CLIENT == errorCode) {
            toastErrorCode = 3;
            internalErrorMessage = "Unauthorized client";
        } else if (OnGetTokenResponse.INVALID_SCOPE == errorCode) {
            toastErrorCode = 4;
            internalErrorMessage = "Invalid Scope";
        } else if (OnGetTokenResponse.NETWORK_ERROR == errorCode) {
            toastErrorCode = 5;
            internalErrorMessage = "Network error";
        } else if (OnGetTokenResponse.SERVER_ERROR == errorCode) {
            toastErrorCode = 6;
            internalErrorMessage = "Server error";
        } else {
            toastErrorCode = 7;
            internalErrorMessage = "General error";
        }

        // A supplied map is changed in place and returned, overwriting either key if it is already
        // present. With null, a new HashMap holding only these two entries is returned.
        if (errorMap != null) {
            errorMap.put("error_code", toastErrorCode);
            errorMap.put("p_e_msg", internalErrorMessage);
            return errorMap;
        } else {
            HashMap<String, Object> errorMapUpdated = new HashMap<>();
            errorMapUpdated.put("error_code", toastErrorCode);
            errorMapUpdated.put("p_e_msg", internalErrorMessage);
            return errorMapUpdated;
        }
   }
}
