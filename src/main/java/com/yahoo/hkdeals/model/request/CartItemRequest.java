package com.yahoo.hkdeals.model.request;

/**
 * Request model for cart items request
 */
public class CartItemRequest extends BaseRequest {

    /**
     * Filter the request
     */
    public String cart ;

    /**
     * Request all parameters which need
     */
    public String fields ;

    /**
     * How much products need to show
     */
    public String limit ;
}
