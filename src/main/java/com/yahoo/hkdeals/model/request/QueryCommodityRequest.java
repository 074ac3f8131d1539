/*
 * Request model holding a query string, a json format default and an isClear flag.
 */
package com.yahoo.hkdeals.model.request;

public class QueryCommodityRequest extends BaseRequest {

    public String q;

    public String format = "json" ;

    public boolean isClear;


}
