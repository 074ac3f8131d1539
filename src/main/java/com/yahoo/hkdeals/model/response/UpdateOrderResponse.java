/*
 * Holds only a package-private code string, returned after an order update.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

public class UpdateOrderResponse extends ServiceResponse {
    String code;
}
