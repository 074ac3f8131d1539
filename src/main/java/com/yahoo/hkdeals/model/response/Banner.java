/*
 * Plain holder for a banner's image URL and its target link.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

public class Banner extends ServiceResponse {

    public String imageUrl;
    public String targetLink;
}
