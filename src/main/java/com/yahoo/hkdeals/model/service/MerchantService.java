/*
 * Calls URL_MERCHANT with the RequestType given at construction and parses the reply as a
 * MerchantResponse. The body is split at "resCode:"; Gson parses the first piece, and the second
 * is copied into resCode.
 */
package com.yahoo.hkdeals.model.service;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.response.MerchantResponse;
import com.yahoo.hkdeals.utils.StringUtils;

import java.lang.reflect.Type;

public class MerchantService extends Service {
    public MerchantService(RequestType type) {
        super(type);
    }

    @Override
    protected ServiceResponse execute(ServiceRequest request) {
        String json = null;
        // No suffix is added here, unlike MerService, which reads a single Merchant from the same
        // base URL plus a path.
        json = request(mType, UrlMgr.URL_MERCHANT, request);
        ServiceResponse response = new ServiceResponse();
        if (json != null) {
            String[] strArr = json.split("resCode:");
            // Skips Gson when the JSON piece is empty, for example when the body starts with the
            // marker.
            if (!StringUtils.isEmpty(strArr[0])) {
                try {
                    Type jsonType = new TypeToken<MerchantResponse>() {
                    }.getType();
                    response = gson.fromJson(strArr[0], jsonType);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            response.resCode = strArr[1];
        }
        return response;

    }
}
