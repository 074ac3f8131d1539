/*
 * Models a product with its variants and option specs, and turns their string prices into display
 * text. Both price methods parse each variant's currentPrice, find the lowest and highest, and
 * print either one price or a range. With no variants they fall back to the product's own
 * currentPrice. The nested image classes let callers pick an image scheme by SchemeType.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductResponse extends BaseProduct {
    public List<VariantsBean> variants = new ArrayList<>();

    public String message;
    public ArrayList<ProductSpec> options;

    /**
     * This and the other nested classes here are non-static, so each needs an enclosing
     * ProductResponse; PromotionProductsBean builds them as new ProductResponse().new
     * ProductImages().
     */
    public class ProductSpec extends ServiceResponse {
        public String name;
        public ArrayList<Value> values;
    }

    public class Value extends BaseProduct.OptionValue {
        public boolean isSelected = false;
    }


    public class VariantsBean extends Variant {
        public boolean isSelected = false;

        /**
         * Puts "$" in front of the raw currentPrice string, without the number formatting the
         * product-level price methods apply.
         */
        @Override
        public String getCurrentPrice() {
            return "$" + currentPrice;
        }

        /**
         * Parses both quantity strings as ints, so a non-numeric value throws
         * NumberFormatException; equal counts count as enough.
         */
        public boolean isStockEnough() {
            return Integer.parseInt(availableQuantity) >= Integer.parseInt(minPurchaseQuantity);
        }

        /**
         * Only SELLING and PREANNOUNCE count as not sold out; SOLDOUT, CLOSED and any unknown
         * status return true, and a null status throws NullPointerException.
         */
        @Override
        public boolean isSoldOut() {
            return status.equals("SELLING") || status.equals("PREANNOUNCE") ? false : true;
        }

        /**
         * The constants sit on the left of equals, so a null status falls through to the empty
         * string, like any unknown value.
         */
        public String statusToChinese() {
            if ("PREANNOUNCE".equals(status)) {
                return "未成團";
            } else if ("SELLING".equals(status)) {
                return "已成團";
            } else if ("SOLDOUT".equals(status)) {
                return "已售罄";
            } else if ("CLOSED".equals(status)) {
                return "關閉";
            } else {
                return "";
            }
        }

    }

    public class ImagesBean extends ServiceResponse {
        private MyProductImage thumb;
        private MyProductImage medium;
        private MyProductImage original;
    }

    public class MyProductImage extends ServiceResponse {
        public String uri;
        public String width;
        public String height;
    }

    public class ProductImages extends ServiceResponse {
        public ArrayList<Scheme> schemes;

        /**
         * Returns the first scheme whose type string equals the enum constant's name, so
         * SchemeType.MEDIUM matches type "MEDIUM". Returns null when nothing matches or the list
         * is null or empty.
         */
        public Scheme getSchemeByType(SchemeType type) {
            if (CollectionUtils.isEmpty(schemes)) {
                return null;
            }

            for (Scheme item : schemes) {
                if (type.name().equals(item.type)) {
                    return item;
                }
            }

            return null;
        }
    }

    public class Scheme extends ServiceResponse {
        public String type;
        public String uri;
        public String width;
        public String height;

        public Scheme() {

        }

        public Scheme(String uri) {
            this.uri = uri;
        }
    }

    public enum SchemeType {
        THUMB,
        MEDIUM,
        DISPLAY,
        ORIGINAL
    }

    /**
     * Every price string must parse as a double. Example: variant prices "80", "50", "120" give
     * min 50 and max 120, printed as "$" min "～" max; when all prices are equal a single "$" value
     * is printed.
     */
    public String getCurrentDealsPrice() {
        String priceText;
        if (CollectionUtils.isNotEmpty(variants)) {
            double minPrice = Double.parseDouble(variants.get(0).currentPrice), maxPrice = 0;
            for (ProductResponse.VariantsBean item : variants) {
                double variantPrice = Double.parseDouble(item.currentPrice);
                // Because this is else-if, a price that raises the max is never checked against
                // the min. For positive prices the min still comes out right: it starts at the
                // first price, and a price above the running max cannot be below the running min.
                if (variantPrice > maxPrice) {
                    maxPrice = variantPrice;
                } else if (variantPrice < minPrice) {
                    minPrice = variantPrice;
                }
            }

            if (minPrice == maxPrice) {
                priceText = "$" + StringUtils.formatPriceStr(minPrice);
            } else {
                priceText = "$" + StringUtils.formatPriceStr(minPrice) + "～" + StringUtils.formatPriceStr(maxPrice);
            }
        } else {
            priceText = "$" + StringUtils.formatPriceStr(Double.parseDouble(currentPrice));
        }
        return priceText;
    }

    /**
     * Runs the same min and max scan as getCurrentDealsPrice and also logs both values through
     * Lg.print; when they are equal it prints maxPrice, which is then the same number.
     */
    public String getCurrentStorePrice() {
        String priceText;
        if (CollectionUtils.isNotEmpty(variants)) {
            double minPrice = Double.parseDouble(variants.get(0).currentPrice), maxPrice = 0;
            for (ProductResponse.VariantsBean item : variants) {
                double variantPrice = Double.parseDouble(item.currentPrice);
                if (variantPrice > maxPrice) {
                    maxPrice = variantPrice;
                } else if (variantPrice < minPrice) {
                    minPrice = variantPrice;
                }
            }
            Lg.print("webber", "min:" + minPrice + "max:" + maxPrice);
            if (minPrice == maxPrice) {
                priceText = "$" + StringUtils.formatPriceStr(maxPrice);
            } else {
                priceText = "$" + StringUtils.formatPriceStr(minPrice) + "～" + StringUtils.formatPriceStr(maxPrice);
            }
        } else {
            priceText = "$" + StringUtils.formatPriceStr(Double.parseDouble(currentPrice));
        }
        return priceText;
    }

    public boolean isVariants() {
        if (CollectionUtils.isNotEmpty(variants))
            return true;
        else
            return false;
    }
}
