package com.yahoo.hkdeals.utils;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class StringUtils {

    /** Hong Kong mobile numbers: eight digits beginning with 5, 6, 8 or 9. */
    private static final Pattern PHONE = Pattern.compile("^[5689]\\d{7}$");

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static int getLength(CharSequence text) {
        return text == null ? 0 : text.length();
    }

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static String combineLimitStr(Object maxPurchaseQuantity) {
        return "每人限購" + maxPurchaseQuantity + "件";
    }

    /**
     * 1234.5 gives "1,234.5"; whole amounts have no decimals.
     */
    public static String formatPriceStr(double price) {
        return new DecimalFormat("#,##0.##").format(price);
    }

    public static String getFormattedPrice(double price) {
        // no grouping: the totals go to PriceTextView, which parses the amount
        return "$" + new DecimalFormat("0.##").format(price);
    }

    /**
     * The inverse of getFormattedPrice: "$1,234.5" gives "1234.5".
     */
    public static String reducePriceSymbol(String formattedPrice) {
        if (formattedPrice == null) {
            return null;
        }
        return formattedPrice.replace("$", "").replace(",", "").trim();
    }
}
