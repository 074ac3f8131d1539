/*
 * A video URL with its array of description strings.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

public class ProductVideo extends ServiceResponse {

    public String url;
    public String[] descriptions;
}
