package com.yahoo.hkdeals.model.request;

/**
 * Request model for order
 */
public class OrderRequest extends BaseRequest {

    /**
     * Request order range
     */
    public String status ;

    /**
     * Both fields start null. Only the fields that are set carry values.
     */
    public String id ;
}
