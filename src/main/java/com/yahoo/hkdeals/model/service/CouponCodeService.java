/*
 * Fetches coupon codes by GET from URL_ORDER_OPERATE plus searchtime and returns a
 * CouponCodeResponse. The body is split at "resCode:"; Gson parses the JSON before the marker, and
 * the text after it is stored as resCode.
 */
package com.yahoo.hkdeals.model.service;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.response.CouponCodeResponse;
import com.yahoo.hkdeals.utils.StringUtils;

import java.lang.reflect.Type;

public class CouponCodeService extends Service {
    /**
     * Appended directly to the URL, so the caller sets it before execute; a null value becomes the
     * text null.
     */
    public String searchtime;

    @Override
    protected ServiceResponse execute(ServiceRequest request) {
        String json = null;
        json = request(RequestType.GET, UrlMgr.URL_ORDER_OPERATE + searchtime, request);
        ServiceResponse response = new ServiceResponse();
        if (json != null) {
            // With limit -1, a body such as {...}resCode: still yields two pieces, which makes
            // resCode an empty string.
            String[] strArr = json.split("resCode:", -1);
            if (!StringUtils.isEmpty(strArr[0])) {
                try {
                    Type jsonType = new TypeToken<CouponCodeResponse>() {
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
