package com.yahoo.hkdeals.model.request;

/**
 * Request model for variants detail
 */
public class VariantsRequest extends BaseRequest {

    public String ids ;

    /**
     * Defaults to an empty string, so it is never null unless reassigned.
     */
    public String fields = "";
}
