/*
 * Fetches one product over HTTP by appending the request's id to the product URL, then turns the
 * raw reply into a ProductResponse. The reply is split on the "resCode:" marker: the part before
 * it is parsed as JSON, and the part after it is stored as the result code.
 */
package com.yahoo.hkdeals.model.service;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;
import cn.pelsanex.toolkit.Lg;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.request.ProductRequest;
import com.yahoo.hkdeals.model.response.ProductResponse;
import com.yahoo.hkdeals.utils.StringUtils;

import java.lang.reflect.Type;

public class ProductService extends Service {

    public ProductService(RequestType reqType) {
        super(reqType);
    }

    @Override
    protected ServiceResponse execute(ServiceRequest request) {
        // request must be a ProductRequest or the cast throws; mType, inherited from Service,
        // takes the place of the fixed GET other services use.
        String respStr = request(mType, UrlMgr.URL_PRODUCT+((ProductRequest)request).id, request);
        Lg.print("webber", "resultNull:"+(respStr==null));
        // Starting with an empty ProductResponse means an empty body or failed parse still returns
        // that subtype, with resCode set.
        ServiceResponse resp = new ProductResponse();
        if (null != respStr) {

            String[] arr = respStr.split("resCode:");
            if (!StringUtils.isEmpty(arr[0])) {
                try {
                    Type type = new TypeToken<ProductResponse>(){}.getType();
                    resp = gson.fromJson(arr[0], type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            resp.resCode = arr[1];
        }
        return resp;
    }
}
