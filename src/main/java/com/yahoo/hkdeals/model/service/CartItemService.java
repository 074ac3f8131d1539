/*
 * Requests cart items from URL_CART_ITEM with the RequestType passed in at construction and
 * returns a CartItemResponse. The reply body is cut at the "resCode:" marker: Gson parses the JSON
 * before it, and the text after it, when present, becomes resCode.
 */
package com.yahoo.hkdeals.model.service;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.response.CartItemResponse;
import com.yahoo.hkdeals.utils.StringUtils;

import java.lang.reflect.Type;

public class CartItemService extends Service {
    public CartItemService(RequestType type) {
        super(type);
    }

    @Override
    protected ServiceResponse execute(ServiceRequest request) {
        String json = null;

        json = request(mType, UrlMgr.URL_CART_ITEM, request);
        // Starts as an empty ServiceResponse, so a null body or a JSON syntax error still returns
        // an object, just without the parsed fields.
        ServiceResponse response = new ServiceResponse();
        if (json != null) {
            String[] strArr = json.split("resCode:");
            if (!StringUtils.isEmpty(strArr[0])) {
                try {
                    Type jsonType = new TypeToken<CartItemResponse>() {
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
