/*
 * Summarises a promoted product and adapts it to the shapes other code reads: a one-image list, a
 * STORE or DEALS property, and a last-day check on the redeem end date.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import com.yahoo.hkdeals.utils.TimerUtils;

import java.util.ArrayList;

public class PromotionProductsBean extends ServiceResponse {

    public String id;
    public String title;
    public String image;
    public String[] option;
    public String redeemEndDate;
    public String buyPrice;
    public String currentPrice;
    public String property;
    public int salesValume;
    public int discountPercent;
    /**
     * Wraps the single image URL in one ProductImages holding one Scheme; that scheme's type is
     * left null and only its uri is set.
     */
    public ArrayList<ProductResponse.ProductImages> getImages() { // fake images list with image url
        ArrayList<ProductResponse.ProductImages> images = new ArrayList<>();
        ProductResponse.ProductImages productImages = new ProductResponse().new ProductImages();
        productImages.schemes = new ArrayList<>();
        productImages.schemes.add(new ProductResponse().new Scheme(image));
        images.add(productImages);
        return images;
    }

    /**
     * Maps "hkbrandstore" to "STORE"; any other value, null included, gives "DEALS".
     */
    public String getProperty() {
        if ("hkbrandstore".equals(property)) return "STORE";
        return "DEALS";
    }

    /**
     * True only when the end time lies within the next 24 hours (86,400,000 ms) and is still in
     * the future. The "T" separator becomes a space to fit the pattern, and redeemEndDate must not
     * be null.
     */
    public boolean isLastDay() {
        return TimerUtils.format(redeemEndDate.replace("T", " "), "yyyy-MM-dd HH:mm:ss")
                - System.currentTimeMillis() < 24 * 60 * 60 * 1000 &&
                TimerUtils.format(redeemEndDate.replace("T", " "), "yyyy-MM-dd HH:mm:ss")
                        - System.currentTimeMillis() > 0;
    }
}
