/*
 * One line of an order: title, unit price, quantity, image, chosen options, paperless flag, redeem
 * period, current and outdated pickup locations, and shipped date.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

public class OrderItem extends ServiceResponse {

    public String id;
    public String title;
    public float price;
    public int quantity;
    public String image;
    public String[] options;
    public boolean isPaperless;
    public String redeemStartDate;
    public String redeemEndDate;
    public Location pickupLocation;
    public Location outdatedPickupLocation;
    public String shippedDate;
    public String merchantId;

}
