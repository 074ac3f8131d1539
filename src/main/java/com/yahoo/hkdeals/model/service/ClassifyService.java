/*
 * Service subclass whose execute makes no request and always returns null.
 */
package com.yahoo.hkdeals.model.service;

import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;

public class ClassifyService extends Service {
    @Override
    protected ServiceResponse execute(ServiceRequest request) {
        return null;
    }
}
