/*
 * Works out the freight for a cart, and its display text, from the shipping option the user
 * picked. compute finds that option by id in shipInfos and remembers its index, then applies the
 * option's charge rules. getShipInfo returns the option that the last compute call found.
 * shipInfos and quantity must be set before compute is called.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import com.yahoo.hkdeals.model.response.ChargeRule;
import com.yahoo.hkdeals.model.response.ShipInfo;
import com.yahoo.hkdeals.utils.StringUtils;

import java.util.ArrayList;

public class ShipRule {
    /**
     * Written by computeFreight; it is not reset when no rule matches, so it keeps whatever an
     * earlier call left.
     */
    public String freightStr;
    public float totalPrice;//總金額
    public int quantity;//選購件數
    /**
     * Index into shipInfos of the last matched option; -1 means the last compute found none.
     */
    private int selectedIndex = -1;
    public ArrayList<ShipInfo> shipInfos;

    /**
     * With one rule, its type is ignored and the freight is always quantity times fee. With
     * several rules all are walked in order, and each matching rule overwrites freight and
     * freightStr, so the last match wins. For example, ADVANCED non-MAX rules with conditions 1
     * and 3, fees 20 and 10, and quantity 4 give 20, then 10, so 10 is returned. A non-numeric fee
     * or condition throws NumberFormatException.
     */
    private float computeFreight(ArrayList<ChargeRule> chargeRules, float price){
        float freight = 0;
        int length = chargeRules.size();
        if(chargeRules.size() == 1) {
            freight = quantity * Float.parseFloat(chargeRules.get(0).fee);
            if (freight == 0)
                freightStr = "免運";
            else
                freightStr = "單件運費(每件運費$" + chargeRules.get(0).fee + ")";
            return freight;
        }
        ChargeRule nextChargeRule = null;
        for (int i = 0; i < length; i++) {
            ChargeRule chargeRule = chargeRules.get(i);
            // For the last rule nextChargeRule is null.
            nextChargeRule = (i < length - 1) ? chargeRules.get(i+1) : null;
             // A SINGLE rule always matches, so its per-item charge holds unless a later rule
             // matches.
             if(chargeRule.type.equals("SINGLE")) {
                freight = quantity * Float.parseFloat(chargeRule.fee);
                freightStr = "單件運費(每件運費$" + chargeRule.fee + ")";
            } else if(chargeRule.type.equals("ADVANCED")){
                if(quantity >= Integer.parseInt(chargeRule.quantityCondition)){
                    if(chargeRule.level.equals("MAX")){//超過一定件數，則不管超過數量為多少
                        freight = Float.parseFloat(chargeRule.fee) * quantity;
                        freightStr = "購買" + chargeRule.quantityCondition + "件及以上，每件運費$" + chargeRule.fee;
                    } else {
                        freight = Float.parseFloat(chargeRule.fee);
                        if (nextChargeRule != null && !StringUtils.isEmpty(chargeRule.quantityCondition) && !StringUtils.isEmpty(nextChargeRule.quantityCondition)) {
                            if (Integer.parseInt(chargeRule.quantityCondition) == Integer.parseInt(nextChargeRule.quantityCondition) - 1)
                                freightStr = "購買" + chargeRule.quantityCondition + "件，總運費$" + chargeRule.fee;
                            else
                                freightStr = "購買" + chargeRule.quantityCondition + "至" + (Integer.parseInt(nextChargeRule.quantityCondition) - 1) + "件，總運費$" + chargeRule.fee;
                        } else {
                            freightStr = "購買" + chargeRule.quantityCondition + "件，總運費$" + chargeRule.fee;
                        }
                    }
                }
            } else {//滿額或滿件免運
                // Amount and quantity are tested separately; when both match, the quantity check
                // runs second and its label wins.
                if (!StringUtils.isEmpty(chargeRule.amountCondition) && price >= Float.parseFloat(chargeRule.amountCondition)) {
                    freight = Float.parseFloat(chargeRule.fee);
                    freightStr = "購買滿$" + chargeRule.amountCondition + "，免運";
                }
                if (!StringUtils.isEmpty(chargeRule.quantityCondition) && quantity >= Integer.parseInt(chargeRule.quantityCondition)) {
                    freight = Float.parseFloat(chargeRule.fee);
                    freightStr = "購買滿" + chargeRule.quantityCondition + "件，免運";
                }
            }
        }
        return freight;
    }

    /**
     * shipInfoId must be non-null, because equals is called on it. An unknown id returns 0 and
     * leaves getShipInfo returning null.
     */
    public float compute(String shipInfoId, float price){
        int i = 0;
        this.selectedIndex = -1;
        for (ShipInfo info : shipInfos) {
            if (shipInfoId.equals(info.id)) {
                this.selectedIndex = i;
                break;
            }
            i++;
        }
        if(this.selectedIndex == -1)
            return 0f;
        return this.computeFreight(shipInfos.get(selectedIndex).chargeRules, price);
    }

    public ShipInfo getShipInfo(){
        if(this.selectedIndex != -1)
            return this.shipInfos.get(this.selectedIndex);
        return null;
    }
}
