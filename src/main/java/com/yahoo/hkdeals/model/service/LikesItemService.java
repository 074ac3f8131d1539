/*
 * Requests a single liked item at UrlMgr.service plus id, using the RequestType from the
 * constructor, and parses the JSON part of the reply as a LikePro.
 */
package com.yahoo.hkdeals.model.service;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.response.LikePro;
import com.yahoo.hkdeals.utils.StringUtils;

import java.lang.reflect.Type;

public class LikesItemService extends Service {
    /**
     * Appended to UrlMgr.service with no separator added, so the caller sets it before execute.
     */
    public String id;

    public LikesItemService(RequestType type) {
        super(type);
    }

    @Override
    protected ServiceResponse execute(ServiceRequest request) {
        String json = null;
        // mType comes from the constructor's super call, so one instance always sends the same
        // method.
        json = request(mType, UrlMgr.service + id, request);
        ServiceResponse response = new ServiceResponse();
        if (json != null) {
            String[] strArr = json.split("resCode:");
            if (!StringUtils.isEmpty(strArr[0])) {
                try {
                    Type jsonType = new TypeToken<LikePro>() {
                    }.getType();
                    response = gson.fromJson(strArr[0], jsonType);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            // The text after "resCode:" becomes resCode even when the JSON piece was empty or
            // failed to parse.
            response.resCode = strArr[1];
        }
        return response;
    }
}
