/*
 * One like entry that points at a target by id and type: the one-argument constructor sets only
 * the target id, and the two-argument one also sets the target type.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

public class LikesItem extends ServiceResponse {

    public LikesItem() {
    }

    public LikesItem(String productId) {
        this.targetId = productId;
    }

    public LikesItem(String merchantID, String mechantType) {
        this.targetId = merchantID;
        this.targetType = mechantType;
    }

    public String id;

    public String targetType;

    public String targetId;


}
