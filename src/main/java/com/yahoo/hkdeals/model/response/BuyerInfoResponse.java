/*
 * Wraps one BuyerInfoModel, carried in the field purchaseInfo.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import com.yahoo.hkdeals.ui.widget.pickStyle.BuyerInfoModel;

public class BuyerInfoResponse extends ServiceResponse {

    public BuyerInfoModel purchaseInfo;
}
