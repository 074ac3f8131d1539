/*
 * Runs a GET search and parses the reply as either an auto-complete or a commodity-query result,
 * chosen by the response type set beforehand. The raw text is split on "resCode:": the part before
 * it is read as JSON, and the part after it is stored as the result code.
 */
package com.yahoo.hkdeals.model.service;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.response.AutoCompleteResponse;
import com.yahoo.hkdeals.model.response.QueryCommodityResponse;
import com.yahoo.hkdeals.utils.StringUtils;

import java.lang.reflect.Type;

public class SearchService extends Service {

    public static enum ResponseType {
        QUERY_COMMODITY, AUTO_COMPLETE
    }

    /**
     * Stays null until setResponseType is called, so callers wanting auto-complete must set it
     * before execute runs.
     */
    private ResponseType responseType;

    @Override
    protected ServiceResponse execute(ServiceRequest request) {

        String respStr = request(RequestType.GET, UrlMgr.URL_SEARCH, request);
        ServiceResponse resp = new ServiceResponse();
        if (respStr == null) {
            // With no reply, a bare ServiceResponse comes back with resCode left unset.
            return resp;
        }
        String[] arr = respStr.split("resCode:");
        if (!StringUtils.isEmpty(arr[0])) {
            try {
                Type type = null;
                // The constant sits on the left, so a null responseType falls to the commodity
                // branch instead of throwing.
                if (ResponseType.AUTO_COMPLETE.equals(responseType)) {
                    type = new TypeToken<AutoCompleteResponse>(){}.getType();
                } else {
                    type = new TypeToken<QueryCommodityResponse>(){}.getType();
                }
                resp = gson.fromJson(arr[0], type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        resp.resCode = arr[1];

        return resp;
    }

    public void setResponseType(ResponseType responseType) {
        this.responseType = responseType;
    }
}
