/*
 * Base for request models: each new instance reads the current cookies from AccountManager and,
 * only when they are not empty, the stored wssid; otherwise wssid stays null.
 */
package com.yahoo.hkdeals.model.request;

import cn.pelsanex.core.net.http.ServiceRequest;

import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.utils.StringUtils;

/**
 * Base class of the request model
 */
public class BaseRequest extends ServiceRequest {

    /**
     * Necessary param
     */
    public String cookie;

    /**
     * Necessary param
     */
    public String wssid;

    public BaseRequest() {
        this.cookie = AccountManager.getInstance().getCookies();
        if (!StringUtils.isEmpty(this.cookie)) {
            this.wssid = SharedPrefManager.getWssid();
        }
    }
}
