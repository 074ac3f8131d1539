/*
 * Submits an e-code by POST to URL_ECODE with the code appended. It parses the JSON before the
 * "resCode:" marker as an EcodeResponse and stores the text after the marker in resCode.
 */
package com.yahoo.hkdeals.model.service;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.response.EcodeResponse;
import com.yahoo.hkdeals.utils.StringUtils;

import java.lang.reflect.Type;

public class EcodeService extends Service{
    /**
     * Can be set directly or through setEcodenum. It is concatenated onto URL_ECODE with no
     * separator added here.
     */
    public String ecodenum;

    @Override
    protected ServiceResponse execute(ServiceRequest request) {
        String json = null;
        json = request(RequestType.POST, UrlMgr.URL_ECODE+ecodenum, request);
        ServiceResponse response = new ServiceResponse();
        if (json != null) {
            String[] strArr = json.split("resCode:");
            if (!StringUtils.isEmpty(strArr[0])) {
                try {
                    Type jsonType = new TypeToken<EcodeResponse>() {
                    }.getType();
                    // If the JSON is malformed, the exception is printed and the empty response
                    // created above is returned with only resCode filled in.
                    response = gson.fromJson(strArr[0], jsonType);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            response.resCode = strArr[1];
        }
        return response;
    }

    public void setEcodenum(String ecodenum) {
        this.ecodenum = ecodenum;
    }
}
