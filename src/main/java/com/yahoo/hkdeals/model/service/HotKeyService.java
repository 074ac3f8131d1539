/*
 * Fetches hot keys by GET from URL_HOT_KEY, with no parameters added to the URL, and returns them
 * as a HotKeyResponse.
 */
package com.yahoo.hkdeals.model.service;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.response.HotKeyResponse;
import com.yahoo.hkdeals.utils.StringUtils;

import java.lang.reflect.Type;

public class HotKeyService extends Service {
    @Override
    protected ServiceResponse execute(ServiceRequest request) {
        String json = null;
        json = request(RequestType.GET, UrlMgr.URL_HOT_KEY, request);
        ServiceResponse response = new ServiceResponse();
        if (json != null){
            // A reply of {...}resCode:0 splits into {...}, which Gson parses below, and 0, which
            // is stored as resCode.
            String[] strArr = json.split("resCode:");
            // An empty JSON piece skips parsing and leaves the plain ServiceResponse in place.
            if (!StringUtils.isEmpty(strArr[0])) {
                try {
                    Type jsonType = new TypeToken<HotKeyResponse>() {
                    }.getType();
                    response = gson.fromJson(strArr[0], jsonType);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            // The text after the marker is copied into resCode whether or not parsing succeeded.
            response.resCode = strArr[1];
        }
        return response;
    }
}
