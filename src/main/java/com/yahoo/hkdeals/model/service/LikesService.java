/*
 * Fetches liked items at URL_LIKES plus an optional filter, using the method given to the
 * constructor. It returns a LikesResponse parsed from the JSON before the "resCode:" marker, and
 * the text after the marker becomes resCode.
 */
package com.yahoo.hkdeals.model.service;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.response.LikesResponse;
import com.yahoo.hkdeals.utils.StringUtils;

import java.lang.reflect.Type;

public class LikesService extends Service {
    /**
     * Starts empty, so without a filter the request goes to URL_LIKES alone; any value set is
     * appended verbatim.
     */
    public String filter="";

    public LikesService(RequestType type) {
        super(type);
    }

    @Override
    protected ServiceResponse execute(ServiceRequest request) {
        String json = null;
        json = request(mType, UrlMgr.URL_LIKES+filter, request);
        ServiceResponse response = new ServiceResponse();
        if (json != null) {
            String[] strArr = json.split("resCode:");
            if (!StringUtils.isEmpty(strArr[0])) {
                try {
                    // A syntax error is printed and swallowed, which leaves the default response
                    // in place.
                    Type jsonType = new TypeToken<LikesResponse>(){}.getType();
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
