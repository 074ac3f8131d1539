/*
 * Fetches one order's details by GET from URL_ORDER_DETAIL plus the order ID and returns an
 * OrderDetailResponse, with resCode taken from the text after the "resCode:" marker in the reply.
 */
package com.yahoo.hkdeals.model.service;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.response.OrderDetailResponse;
import com.yahoo.hkdeals.utils.StringUtils;

import java.lang.reflect.Type;

public class OrderDetailService extends Service {
    /**
     * Set through setOrderID before execute. It is concatenated onto the URL, so an unset ID adds
     * the text null.
     */
    private String orderID;

    @Override
    protected ServiceResponse execute(ServiceRequest request) {
        String json = null;

        json = request(RequestType.GET, UrlMgr.URL_ORDER_DETAIL + orderID, request);
        ServiceResponse response = new ServiceResponse();
        if (json != null) {
            // A body of {...}resCode:200 gives the JSON piece and 200.
            String[] strArr = json.split("resCode:");
            if (!StringUtils.isEmpty(strArr[0])) {
                try {
                    Type jsonType = new TypeToken<OrderDetailResponse>() {
                    }.getType();
                    // On a JsonSyntaxException this assignment is skipped and the empty response
                    // is kept.
                    response = gson.fromJson(strArr[0], jsonType);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            response.resCode = strArr[1];
        }
        return response;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
}
