/*
 * Sends a buyer-info request using the RequestType given to the constructor and turns the reply
 * into a BuyerInfoResponse. The inherited request call returns the raw body, expected as JSON
 * followed by a "resCode:" marker and a code. execute splits the body on that marker, parses the
 * first piece with Gson and copies the second piece into resCode.
 */
package com.yahoo.hkdeals.model.service;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.response.BuyerInfoResponse;
import com.yahoo.hkdeals.utils.StringUtils;

import java.lang.reflect.Type;

public class BuyerInfoService extends Service {
    public BuyerInfoService(RequestType type) {
        super(type);
    }

    @Override
    protected ServiceResponse execute(ServiceRequest request) {
        String json = null;

        json = request(mType, UrlMgr.URL_BUYER_INFO, request);
        ServiceResponse response = new ServiceResponse();
        if (json != null) {
            // For a body of {...}resCode:200 the pieces are {...} and 200. split drops trailing
            // empty pieces, so {...}resCode: gives one piece and resCode is not set.
            String[] strArr = json.split("resCode:");
            if (!StringUtils.isEmpty(strArr[0])) {
                try {
                    Type jsonType = new TypeToken<BuyerInfoResponse>() {
                    }.getType();
                    response = gson.fromJson(strArr[0], jsonType);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            if (strArr.length > 1) {
                response.resCode = strArr[1];
            }
        }
        return response;
    }
}
