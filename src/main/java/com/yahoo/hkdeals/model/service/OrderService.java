/*
 * Handles order operations on URL_ORDER_OPERATE, choosing both the URL and the response type from
 * the RequestType fixed at construction. POST creates an order with an isSaveInfo flag and yields
 * a CreateOrderResponse. PUT targets one order by number and yields an UpdateOrderResponse, and
 * GET uses the bare URL and yields an OrderDetailResponse. The setters must run before execute,
 * because their values are read only while the URL is built.
 */
package com.yahoo.hkdeals.model.service;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.response.CreateOrderResponse;
import com.yahoo.hkdeals.model.response.OrderDetailResponse;
import com.yahoo.hkdeals.model.response.UpdateOrderResponse;
import com.yahoo.hkdeals.utils.StringUtils;

import java.lang.reflect.Type;

public class OrderService extends Service {
    private boolean isSaveInfo = false;
    private String orderNum;

    public OrderService(RequestType type) {
        super(type);
    }

    @Override
    protected ServiceResponse execute(ServiceRequest request) {
        String json = null;
        String url = UrlMgr.URL_ORDER_OPERATE;
        // For POST with isSaveInfo false, the URL ends in ?isSaveInfo=false. For PUT with order
        // number 123, it ends in /123. Any other method leaves the URL unchanged.
        if (mType == RequestType.POST) {
            url += "?isSaveInfo=" + isSaveInfo;
        } else if (mType == RequestType.PUT) {
            url += "/" + orderNum;
        }
        json = request(mType, url, request);

        ServiceResponse response = new ServiceResponse();
        if (json != null) {
            String[] strArr = json.split("resCode:");
            if (!StringUtils.isEmpty(strArr[0])) {
                try {
                    Type jsonType;
                    if (mType == RequestType.GET) {
                        jsonType = new TypeToken<OrderDetailResponse>() {
                        }.getType();
                    } else if (mType == RequestType.POST) {
                        jsonType = new TypeToken<CreateOrderResponse>() {
                        }.getType();
                    } else {
                        jsonType = new TypeToken<UpdateOrderResponse>() {
                        }.getType();
                    }
                    response = gson.fromJson(strArr[0], jsonType);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            response.resCode = strArr[1];
        }
        return response;
    }

    public void setIsSaveInfo(boolean isSaveInfo) {
        this.isSaveInfo = isSaveInfo;
    }

    public void setOrderNumber(String orderNumber) {
        orderNum = orderNumber;
    }
}
