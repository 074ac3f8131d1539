/*
 * Bundles a result total, kept as a string, with a list of products and a list of merchants.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import java.util.List;

public class LikePro extends ServiceResponse {

    public String resultsTotal;
    public List<ProductResponse> products;
    public List<Merchant> merchants;


}
