/*
 * Loads a single merchant and returns the parsed Merchant object, with resCode taken from the text
 * after the "resCode:" marker in the reply.
 */
package com.yahoo.hkdeals.model.service;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.utils.StringUtils;

import java.lang.reflect.Type;

/**
 * Fetches one Merchant by GET from URL_MERCHANT plus pathSuffix.
 */
public class MerService extends Service {
    /**
     * Defaults to empty, so an unset suffix requests URL_MERCHANT itself; any suffix is appended
     * verbatim.
     */
    public String pathSuffix="";

    @Override
    protected ServiceResponse execute(ServiceRequest request) {
        String json = null;
        json = request(RequestType.GET, UrlMgr.URL_MERCHANT + pathSuffix, request);
        ServiceResponse response = new ServiceResponse();
        if (json != null) {
            // For a reply of {...}resCode:200, strArr[0] is the JSON handed to Gson and strArr[1]
            // is 200.
            String[] strArr = json.split("resCode:");
            if (!StringUtils.isEmpty(strArr[0])) {
                try {
                    Type jsonType = new TypeToken<Merchant>() {
                    }.getType();
                    // Replaces the empty default only when parsing succeeds.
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
