/*
 * Places an order by POST to URL_CREATE_ORDER with an isSaveInfo query flag and returns a
 * CreateOrderResponse. The reply is split at "resCode:"; Gson parses the JSON piece, and the
 * second piece is assigned to resCode.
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
import com.yahoo.hkdeals.utils.StringUtils;

import java.lang.reflect.Type;

public class CreateOrderService extends Service {
    /**
     * Defaults to false. Set it through setIsSaveInfo before execute, because it is read only when
     * the URL is built.
     */
    private boolean isSaveInfo;

    @Override
    protected ServiceResponse execute(ServiceRequest request) {
        String json = null;
        // With isSaveInfo true the URL becomes URL_CREATE_ORDER?isSaveInfo=true; otherwise it ends
        // in =false.
        String params = "?isSaveInfo=" + (isSaveInfo ? "true" : "false");
        json = request(RequestType.POST, UrlMgr.URL_CREATE_ORDER + params, request);
        ServiceResponse response = new ServiceResponse();
        if (json != null) {
            String[] strArr = json.split("resCode:");
            if (!StringUtils.isEmpty(strArr[0])) {
                try {
                    Type jsonType = new TypeToken<CreateOrderResponse>() {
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

    public void setIsSaveInfo(boolean isSaveInfo) {
        this.isSaveInfo = isSaveInfo;
    }
}
