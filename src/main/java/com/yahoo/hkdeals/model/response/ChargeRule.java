/*
 * Fee rule whose type, amount and quantity conditions, fee and level are all kept as strings.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

public class ChargeRule extends ServiceResponse {

    public String type;
    public String amountCondition;
    public String quantityCondition;
    public String fee;
    public String level;
}
