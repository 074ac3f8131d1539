package com.yahoo.hkdeals.model.request;

/**
 * Request model for Product detail
 */
public class ProductRequest extends BaseRequest {

    public String id;

    /**
     * Defaults to an empty string rather than null when callers leave it unset.
     */
    public String fields = "";
}
