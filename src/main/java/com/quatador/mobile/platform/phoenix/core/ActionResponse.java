/*
 * Parses a JSON reply into an ActionResponse. The reply's "response" object must hold an "action"
 * string and may hold a "responseData" object with a "path" string. The static parser is the only
 * code that sets the fields, and the getters read them back.
 */
package com.quatador.mobile.platform.phoenix.core;

import org.json.JSONException;
import org.json.JSONObject;

class ActionResponse {

    private String path;
    private String action;

    /*
    * Json sample
    * "response":{"action":"callContext.parentPage",
    *   "responseData":{"path":"/account/nav/journey/setupTwoStepVerification?pd=manageTwoStepVerification\u0026dm=m\u0026auth_level=three"}}}
    */
    static ActionResponse parseActionResponse(String rawJson) throws JSONException {
        // Null input gives null instead of an exception. An empty string still reaches the
        // JSONObject constructor, which throws JSONException.
        if (rawJson == null) return null;
        final JSONObject rawObj = new JSONObject(rawJson);
        final JSONObject responseObj = rawObj.getJSONObject("response");
        ActionResponse response = new ActionResponse();
        response.action = responseObj.getString("action");
        // Without "responseData", path stays null. If "responseData" is present but has no "path",
        // getString throws and nothing is returned.
        if (responseObj.has("responseData")) {
            final JSONObject dataObj = responseObj.getJSONObject("responseData");
            response.path = dataObj.getString("path");
        }
        return  response;
    }

    String getPath() {
        return path;
    }

    String getAction() {
        return action;
    }
}
