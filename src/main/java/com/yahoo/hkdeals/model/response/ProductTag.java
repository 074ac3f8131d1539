/*
 * A product tag, given as a type string and its display text.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

public class ProductTag extends ServiceResponse {

    public String type;
    public String text;
}
