package com.yahoo.hkdeals.model.request;

/**
 * Request model for get user's profiles
 */
public class BuyerInfoRequest extends BaseRequest {

    /**
     * All user's profile parameters
     */
    public String fields ;
}
