/*
 * Plain data holder for the freight of a group of variants: quantity, charge rule, fee, type and
 * text forms.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import com.yahoo.hkdeals.model.response.Variant;

import java.util.List;

public class FreightDetailBean {

    public List<Variant> variants;
    public int quantity;
    public String chargeRule;
    public float fee;
    public String type;

    public String singleFee;
    public String freightStr;

}
