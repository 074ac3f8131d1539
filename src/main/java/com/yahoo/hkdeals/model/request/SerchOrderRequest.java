/*
 * Request model for order search: status, type, from/to bounds and int paging.
 */
package com.yahoo.hkdeals.model.request;

public class SerchOrderRequest extends BaseRequest{

    public String status;

    public String type;

    public int limit;

    public int offset;

    public String from;

    public String to;

}
