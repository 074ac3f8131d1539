/*
 * Fetches order history at URL_ORDER_OPERATE plus searchtime, using the RequestType from the
 * constructor, and returns an OrdersHistoryResponse. The body is split at "resCode:"; Gson parses
 * the JSON piece, and the rest is stored as resCode.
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

public class OrdersHistoryService extends Service {
    /**
     * Appended verbatim to the URL, so set it before execute; if left null, it adds the text null.
     */
    public String searchtime;

    public OrdersHistoryService(RequestType type) {
        super(type);
    }

    @Override
    protected ServiceResponse execute(ServiceRequest request) {
        String json;
        json = request(mType, UrlMgr.URL_ORDER_OPERATE + searchtime, request);
        ServiceResponse response = new ServiceResponse();
        if (json != null) {
            // Without a split limit, trailing empty pieces are dropped, so {...}resCode:200 gives
            // two pieces while {...}resCode: gives one.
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
            response.resCode = strArr[1];
        }
        return response;
    }
}
