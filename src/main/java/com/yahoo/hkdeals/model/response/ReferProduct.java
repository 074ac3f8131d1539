/*
 * A BaseProduct with one image URL string.
 */
package com.yahoo.hkdeals.model.response;

public class ReferProduct extends BaseProduct {

    public String image;
}
