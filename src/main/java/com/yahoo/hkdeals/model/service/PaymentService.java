/*
 * Starts payment for an order by POST and returns a PaymentResponse parsed from the JSON before
 * the "resCode:" marker, with the text after the marker stored in resCode.
 */
package com.yahoo.hkdeals.model.service;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.response.PaymentResponse;
import com.yahoo.hkdeals.utils.StringUtils;

import java.lang.reflect.Type;

public class PaymentService extends Service {
    /**
     * Set through setOrderId before execute; String.format inserts it into URL_PAYMENT.
     */
    private String orderId;

    @Override
    protected ServiceResponse execute(ServiceRequest request) {
        String json = null;
        // URL_PAYMENT is used as a format string, so the order id fills a format specifier in it
        // instead of being appended at the end.
        json = request(RequestType.POST, String.format(UrlMgr.URL_PAYMENT, orderId), request);
        ServiceResponse response = new ServiceResponse();
        if (json != null) {
            String[] strArr = json.split("resCode:");
            if (!StringUtils.isEmpty(strArr[0])) {
                try {
                    Type jsonType = new TypeToken<PaymentResponse>() {
                    }.getType();
                    // A syntax error is printed, and the empty default response is returned.
                    response = gson.fromJson(strArr[0], jsonType);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            response.resCode = strArr[1];
        }
        return response;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
