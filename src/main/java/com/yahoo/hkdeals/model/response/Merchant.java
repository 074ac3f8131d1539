/*
 * Describes a merchant: contact details, type, website, banners, logo images, categories and
 * promotion products, plus flags for checked and liked state.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import java.util.List;

public class Merchant extends ServiceResponse {

    public String id;
    public String name;
    public String description;
    public String contactPhone;
    public String totalProductCount;
    public String contactExtraInfo;
    public String contactEmail;
    public String type;
    public String website;
    public String contactAddress;
    public List<Banner> banners;
    public List<ProductResponse.ProductImages> logoImages;
    public List<CategoriesBean> categories;
    public List<PromotionProductsBean> promotionProducts;
    /**
     * Boxed Boolean, so it can be null as well as true or false, and unboxing a null value throws
     * NullPointerException.
     */
    public Boolean isChecked;
    public Boolean isLiked;

}
