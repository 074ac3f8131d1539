/*
 * Extends Variant with its own id, name and a single image set.
 */
package com.yahoo.hkdeals.model.response;

public class OptionValue extends Variant {
    public String id;

    public String name;
    public ProductResponse.ProductImages image;


}
