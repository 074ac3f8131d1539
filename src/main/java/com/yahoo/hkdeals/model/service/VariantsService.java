/*
 * Fetches data from the variants URL, using the request type given at construction, and parses the
 * reply into a VariantsResponse. Text before "resCode:" is read as JSON, and text after it becomes
 * the result code.
 */
package com.yahoo.hkdeals.model.service;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.response.VariantsResponse;
import com.yahoo.hkdeals.utils.StringUtils;

import java.lang.reflect.Type;

public class VariantsService extends Service {

    public VariantsService(RequestType reqType) {
        super(reqType);
    }

    @Override
    protected ServiceResponse execute(ServiceRequest request) {
        // mType, inherited from Service, takes the place of the fixed GET used by the other
        // services.
        String respStr = request(mType, UrlMgr.URL_VARIANTS, request);
        // If the body is empty or not valid JSON, this plain ServiceResponse is returned, carrying
        // only resCode.
        ServiceResponse resp = new ServiceResponse();
        if (null != respStr) {
            String[] arr = respStr.split("resCode:");
            if (!StringUtils.isEmpty(arr[0])) {
                try {
                    Type type = new TypeToken<VariantsResponse>(){}.getType();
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
