package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.hkdeals.utils.TimerUtils;
import com.yahoo.mobile.client.android.monocle.criteria.MNCProperty;
import com.yahoo.mobile.client.android.monocle.model.MNCProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields shared by products, variants, cart items and order items of the shop API. property is
 * "DEALS" or "STORE"; status is PREANNOUNCE, SELLING, SOLDOUT or CLOSED; quantities come as
 * strings. Dates are UTC in the yyyy-MM-ddTHH:mm:ssZ form.
 */
public class BaseProduct extends ServiceResponse {
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public String id;
    public String parentId;
    public String refId;
    public String title;
    public String shortTitle;
    public String property;
    public String status;
    public String currentPrice;
    public String marketPrice;
    public String discount;
    public String soldQuantity;
    public String likedCount;
    public boolean isLiked;
    public boolean isPaperless;
    public String isDealsOn;
    public String toDealOnQuantity;
    public String promotionText;
    public String[] activityTexts;
    public String highlight;
    public String fullDesc;
    public String disclaimer;
    public String deliveryText;
    public String[] paymentMethods;
    public String startDate;
    public String endDate;
    public String redeemEndDate;
    public ArrayList<ProductResponse.ProductImages> images;
    public ArrayList<OptionValue> optionValues;
    public ArrayList<Location> locations;
    public List<ReferProduct> recommendationProducts;
    public String merchantId;
    public String mername;
    public Merchant merchant;
    public ArrayList<ShipInfo> shippingInfo;
    public String shippingRuleId;
    public String minPurchaseQuantity;
    public String maxPurchaseQuantity;
    public String stepPurchaseQuantity;
    public String availableQuantity;
    public String productMaxPurchaseQuantity;
    public int quantity;
    public CartItem cartItem;
    /** "1" when the cart row is ticked, "0" when not; null until first shown. */
    public String ischecked;
    public boolean isFreightNoMatch;
    /** The last message of the quantity field. */
    public String preErrorMsg;

    /** Milliseconds left until the end, once a countdown has taken it over; null before. */
    private Long endLongTime;

    public BaseProduct() {
    }

    /**
     * A placeholder from a search result, shown while the product page loads.
     */
    public BaseProduct(MNCProduct product) {
        id = product.getId();
        title = product.getTitle();
        currentPrice = BigDecimal.valueOf(product.getCurrentPrice()).stripTrailingZeros().toPlainString();
        property = product.getProperty() == MNCProperty.HkBrandStore ? "STORE" : "DEALS";
        status = product.getStatus();
        images = new ArrayList<>();
        ProductResponse.ProductImages productImages = new ProductResponse().new ProductImages();
        productImages.schemes = new ArrayList<>();
        productImages.schemes.add(new ProductResponse().new Scheme(product.getImageUrl()));
        images.add(productImages);
    }

    /**
     * A placeholder from a store's promotion list, shown while the product page loads.
     */
    public BaseProduct(PromotionProductsBean bean) {
        id = bean.id;
        title = bean.title;
        currentPrice = bean.currentPrice;
        marketPrice = bean.buyPrice;
        discount = String.valueOf(bean.discountPercent);
        soldQuantity = String.valueOf(bean.salesValume);
        property = bean.getProperty();
        redeemEndDate = bean.redeemEndDate;
        images = bean.getImages();
    }

    public boolean isDeals() {
        return "DEALS".equals(property);
    }

    public boolean isSelling() {
        return "SELLING".equals(status);
    }

    public boolean isSoldOut() {
        return "SOLDOUT".equals(status);
    }

    public boolean isClose() {
        return "CLOSED".equals(status);
    }

    /**
     * True when the end lies within the next 24 hours.
     */
    public boolean isLastDay() {
        long left = getEndLongTime();
        return left > 0 && left < 24 * 60 * 60 * 1000;
    }

    /**
     * True when a per-person purchase limit is set ("0" or none means no limit).
     */
    public boolean isLimitExist() {
        return !StringUtils.isEmpty(maxPurchaseQuantity) && !"0".equals(maxPurchaseQuantity);
    }

    /**
     * True when the product lists places to deliver to or pick up from.
     */
    public boolean isSupportLocate() {
        return CollectionUtils.isNotEmpty(locations);
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getFormatCurrentPrice() {
        return "$" + StringUtils.formatPriceStr(Double.parseDouble(currentPrice));
    }

    public String getOldPrice() {
        return "$" + StringUtils.formatPriceStr(Double.parseDouble(marketPrice));
    }

    /**
     * discount is the percentage off, e.g. "30" gives "30% OFF".
     */
    public String getDisCount() {
        return discount + "% OFF";
    }

    public String getSoldNum() {
        return "已售" + (StringUtils.isEmpty(soldQuantity) ? "0" : soldQuantity) + "個";
    }

    /**
     * The like count, null when the product has none.
     */
    public String getAttentionNum() {
        return likedCount;
    }

    public String getMaxPurchaseQuantity() {
        return maxPurchaseQuantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Milliseconds left until the sale ends (endDate, else redeemEndDate); 0 when unknown or past.
     */
    public long getEndLongTime() {
        if (endLongTime != null) {
            return endLongTime;
        }
        String end = !StringUtils.isEmpty(endDate) ? endDate : redeemEndDate;
        return millisUntil(end);
    }

    public void setEndLongTime(long endLongTime) {
        this.endLongTime = endLongTime;
    }

    /**
     * Milliseconds left until the sale starts; 0 when unknown or started.
     */
    public long getNearlySell() {
        return millisUntil(startDate);
    }

    /**
     * The message for the chosen quantity against stock and purchase limits, else the last message
     * of the quantity field.
     */
    public String getErrorMsg() {
        if (!StringUtils.isEmpty(availableQuantity) && quantity > Integer.parseInt(availableQuantity)) {
            return "庫存僅剩" + availableQuantity + "件";
        }
        if (isLimitExist() && quantity > Integer.parseInt(maxPurchaseQuantity)) {
            return StringUtils.combineLimitStr(maxPurchaseQuantity);
        }
        if (!StringUtils.isEmpty(minPurchaseQuantity) && quantity < Integer.parseInt(minPurchaseQuantity)) {
            return "最少購買" + minPurchaseQuantity + "件";
        }
        return preErrorMsg;
    }

    private static long millisUntil(String utcDate) {
        if (StringUtils.isEmpty(utcDate)) {
            return 0;
        }
        long left = TimerUtils.format(TimerUtils.utc2Local(utcDate), DATE_PATTERN) - System.currentTimeMillis();
        return Math.max(left, 0);
    }

    /**
     * One chosen option of a variant (e.g. a colour), with its picture.
     */
    public class OptionValue extends ServiceResponse {
        public String id;
        public String name;
        public ProductResponse.ProductImages image;

        public OptionValue() {
        }

        public OptionValue(String id, String name, ProductResponse.ProductImages image) {
            this.id = id;
            this.name = name;
            this.image = image;
        }
    }
}
