/*
 * One page of merchants, with the total count and the next offset both kept as strings.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import java.util.List;

public class MerchantResponse extends ServiceResponse {

    public String resultsTotal;
    public String nextOffset;
    public List<Merchant> merchants;

}
