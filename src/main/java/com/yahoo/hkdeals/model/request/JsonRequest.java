package com.yahoo.hkdeals.model.request;

/**
 * Request model for send request
 */
public class JsonRequest extends BaseRequest {

    /**
     * Json information that need upload
     */
    public String json ;
}
