/*
 * Sends a GET to URL_ORDER_OPERATE plus searchtime and parses the JSON part of the reply as an
 * OrdersHistoryResponse.
 */
package com.yahoo.hkdeals.model.service;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.response.OrdersHistoryResponse;
import com.yahoo.hkdeals.utils.StringUtils;

import java.lang.reflect.Type;

public class CouponService extends Service {
    /**
     * Query text appended to the base URL as is. The field is public and is read only when execute
     * runs.
     */
    public String searchtime;

    @Override
    protected ServiceResponse execute(ServiceRequest request) {
        String json = null;
        json = request(RequestType.GET, UrlMgr.URL_ORDER_OPERATE+searchtime, request);
        ServiceResponse response = new ServiceResponse();
        if (json != null) {
            // Only the piece before the marker is used here; the code after it is not copied into
            // resCode.
            String[] strArr = json.split("resCode:");
            if (!StringUtils.isEmpty(strArr[0])) {
                try {
                    Type jsonType = new TypeToken<OrdersHistoryResponse>() {
                    }.getType();
                    response = gson.fromJson(strArr[0], jsonType);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }
}
