/*
 * Sends a GET to the update-version URL and parses the part of the reply before "resCode:" as an
 * UpdateVersionResp. The part after the marker is kept as the result code.
 */
package com.yahoo.hkdeals.model.service;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.response.UpdateVersionResp;

import java.lang.reflect.Type;

public class UpdateVersionService extends Service {

    @Override
    protected ServiceResponse execute(ServiceRequest request) {

        String respStr = request(RequestType.GET, UrlMgr.URL_UPDATE_VERSION, request);
        ServiceResponse resp = new ServiceResponse();
        if (null != respStr) {
            String[] arr = respStr.split("resCode:");
            // Elements produced by split are never null, so even an empty body is handed to Gson.
            if (arr[0] != null){
                try {
                    Type type = new TypeToken<UpdateVersionResp>(){}.getType();
                    resp = gson.fromJson(arr[0], type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            // Gson returns null for an empty body. This check keeps resCode from being set on
            // null, and in that case null is what execute returns.
            if (resp != null) {
                resp.resCode = arr[1];
            }
        }
        return resp;
    }
}
