package com.yahoo.hkdeals.model.request;

/**
 * Request model for merchants
 */
public class MerchantRequest extends BaseRequest {

    /**
     * Needed parameters
     */
    public String fields ;

    /**
     * Information ids
     */
    public String ids ;

    public String limit;

    public String offset;

    public String q;

    /**
     * type is a plain string. MerchantType.deals.name() gives "deals".
     */
    public enum MerchantType{
        deals,
        store
    }

    public String type;






}
