/*
 * Describes a shipping option with its charge rules, and builds filtered rule lists and a summary
 * text from them. For self pickup, getSignalRuleName reads only the first rule's fee. For other
 * types it appends text for each SINGLE, FREE and COD rule, in list order.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShipInfo extends ServiceResponse {
    public String id;

    public ArrayList<ChargeRule> chargeRules;

    public int size;

    public float totalFee;

    public String type;

    public String name;

    /**
     * Keeps the rules whose type is exactly "ADVANCED", in their original order, and returns a new
     * list that may be empty. Each rule's type must be non-null.
     */
    public List<ChargeRule> getAdvanced() {
        List<ChargeRule> advancedRules = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(chargeRules)) {
            for (ChargeRule rule : chargeRules) {
                if (rule.type.equals("ADVANCED")) {
                    advancedRules.add(rule);
                }
            }
        }
        return advancedRules;
    }

    /**
     * The same filter inverted: keeps every rule except those typed "FREE".
     */
    public List<ChargeRule> getArrayWithOutFree() {
        List<ChargeRule> nonFreeRules = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(chargeRules)) {
            for (ChargeRule rule : chargeRules) {
                if (!rule.type.equals("FREE")) {
                    nonFreeRules.add(rule);
                }
            }
        }

        return nonFreeRules;
    }

    /**
     * type must be non-null. For self pickup, a first-rule fee of "0", or no rules at all, gives
     * the free-shipping text.
     */
    public String getSignalRuleName() {
        String ruleName = "";
        if (type.equals("SELF_PICKUP")) {
            if (CollectionUtils.isNotEmpty(chargeRules) && !"0".equals(chargeRules.get(0).fee)) {
                ruleName = "每件運費$" + chargeRules.get(0).fee;
            } else {
                ruleName = "免運費";
            }
        } else {
            if (chargeRules != null) {
                for (ChargeRule rule : chargeRules) {
                    // Example: a SINGLE rule with fee "10" followed by a FREE rule with
                    // quantityCondition "3" and amountCondition "0" gives "每件運費$10，購買滿3件免運費",
                    // because the zero amount condition is skipped.
                    if (rule.type.equals("SINGLE")) {
                        ruleName += "每件運費$" + rule.fee;
                    }
                    if (rule.type.equals("FREE")) {
                        if (!"0".equals(rule.quantityCondition) && !StringUtils.isEmpty(rule.quantityCondition)) {
                            ruleName = ruleName + "，購買滿" + rule.quantityCondition + "件";
                        }
                        if (!"0".equals(rule.amountCondition)) {
                            ruleName = ruleName + "或滿$" + rule.amountCondition;
                        }
                        ruleName += "免運費";
                    }
                    if (rule.type.equals("COD")) {
                        ruleName += "取件時需自付運費";
                    }
                }

            }
        }
        return ruleName;
    }

}
