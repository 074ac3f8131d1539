/*
 * Response classes whose nesting follows the JSON shape query.results, which holds total, category
 * and product. QueryCommodity, QueryCommodityResult and Category are inner classes, while
 * Commodity, Extra, Seller and ImageOne are nested static classes. Commodity builds on BaseProduct
 * with search fields whose times are in seconds, and it can also be filled from an MNCProduct.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import com.yahoo.mobile.client.android.monocle.criteria.MNCProperty;
import com.yahoo.mobile.client.android.monocle.model.MNCProduct;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Answer of the product search query (Utils.getSQL): query.results holds the total count, the
 * categories met and one page of products.
 */
public class QueryCommodityResponse extends ServiceResponse {
    public QueryCommodity query;

    /**
     * As a non-static inner class, an instance needs an enclosing QueryCommodityResponse.
     */
    public class QueryCommodity extends ServiceResponse {
        public QueryCommodityResult results;
    }

    public class QueryCommodityResult extends ServiceResponse {
        public int total;
        public ArrayList<Category> category;
        public ArrayList<Commodity> product;
    }

    public class Category extends ServiceResponse {
        public String id;
        public String title;
        public int level;
    }

    /**
     * One product of a search page. startTime and endTime are in seconds; option holds flags such
     * as "istodayfinal" and "ishidesoldquantity".
     */
    public static class Commodity extends BaseProduct {
        public String buyPrice;
        public int discountPercent;
        public int salesVolume;
        public long startTime;
        public long endTime;
        public String[] option;
        public ArrayList<ImageOne> image;
        public Extra extra;

        public Commodity() {
        }

        public Commodity(MNCProduct product) {
            id = product.getId();
            title = product.getTitle();
            // Prices are turned into short plain strings: 99.50 gives "99.5", and 100.0 gives
            // "100" because toPlainString avoids the "1E+2" that stripTrailingZeros leaves.
            currentPrice = BigDecimal.valueOf(product.getCurrentPrice()).stripTrailingZeros().toPlainString();
            buyPrice = BigDecimal.valueOf(product.getBuyPrice()).stripTrailingZeros().toPlainString();
            discountPercent = product.getDiscountPercent();
            salesVolume = product.getSalesVolume();
            startTime = product.getStartTime();
            endTime = product.getEndTime();
            // The options are copied into a new array, so later changes to the product's
            // collection leave option unchanged.
            option = product.getOptions().toArray(new String[0]);
            // Any property other than HkBrandStore counts as "DEALS".
            property = product.getProperty() == MNCProperty.HkBrandStore ? "STORE" : "DEALS";
            status = product.getStatus();
        }

        /**
         * True while the sale has not started yet.
         */
        public boolean isNearlySell() {
            // startTime is in seconds, so the clock is divided down first: with startTime 1000 and
            // the clock at 999500 ms, 999 < 1000 gives true.
            return startTime > System.currentTimeMillis() / 1000;
        }

        public boolean isOptionContains(String value) {
            // A null option array contains nothing, and matching is exact and case-sensitive.
            if (option != null) {
                for (String item : option) {
                    if (item.equals(value)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static class Extra extends ServiceResponse {
        public Seller seller;
    }

    public static class Seller extends ServiceResponse {
        public String id;
        public String title;
        public String url;
    }

    public static class ImageOne extends ServiceResponse {
        public ArrayList<Image> image;
    }

    public static class Image extends ServiceResponse {
        public String id;
        public String url;
    }
}
