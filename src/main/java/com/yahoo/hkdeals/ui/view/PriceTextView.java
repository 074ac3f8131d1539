/*
 * A TextView that rewrites every non-empty text passed to setText into a "$" price with at most
 * one decimal, dropping a trailing ".0" and keeping a leading minus as "-$". getStringPrice reads
 * the shown text back and strips that prefix.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.utils.StringUtils;

import java.text.DecimalFormat;

public class PriceTextView extends TextView {
    public PriceTextView(Context context) {
        this(context, null);
    }

    public PriceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PriceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //格式化传入的文字
        String priceText = getText().toString().trim();
        priceText = formatPrice(priceText);

    }

    /**
     * 截取多余的.0
     *
     * @param srcPrice
     */
    private String formatPrice(String srcPrice) {
        if (srcPrice.equals("")) {
            return srcPrice;
        }
        boolean isPrimal = false;
        String finalPrice = srcPrice;
        if (finalPrice.contains("-")) {
            finalPrice = finalPrice.substring(
                    finalPrice.indexOf("-") + 1,
                    finalPrice.length());
            isPrimal = true;
        }
        if (finalPrice.contains("$")) {

            finalPrice = finalPrice.substring(
                    finalPrice.indexOf("$") + 1, finalPrice.length());
        }
        // The pattern always yields at least one integer digit and exactly one decimal, with
        // rounding, so the split below sees at most one fraction digit.
        DecimalFormat decimalFormat = new DecimalFormat("#0.0");
        try {
            if ("null".equals(finalPrice)) {
                return "";
            } else {
                finalPrice = decimalFormat.format(Double.parseDouble(finalPrice));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return finalPrice;
        }
        String[] linePriceStrings = finalPrice.split("\\.");
        if (linePriceStrings.length > 1 && !TextUtils.isEmpty(linePriceStrings[1]) && linePriceStrings[1].equals("0")) {
            finalPrice = linePriceStrings[0];
        }

        if (isPrimal) {
            finalPrice = "-" + "$" + finalPrice;
        } else {
            finalPrice = "$" + finalPrice;
        }
        return finalPrice;
    }

    /**
     * 返回字符串的金额
     *
     * @return
     */
    public String getStringPrice() {
        String tempStr = getText().toString().trim();
        if (tempStr.contains("-")) {
            // When a minus is present the first two characters, the "-$" written by formatPrice,
            // are dropped, so the amount returned has no sign.
            tempStr = tempStr.subSequence(2, tempStr.length()).toString();
        } else if (tempStr.contains("$")) {
            tempStr = tempStr.subSequence(1, tempStr.length()).toString();
        }
        return tempStr;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        Lg.print("PriceTextView","格式化前："+text);
        // Null or empty text skips formatting and reaches the TextView unchanged.
        if (!StringUtils.isEmpty(text == null ? null : text.toString())) {
            text = formatPrice(text.toString().trim());
        }
        Lg.print("PriceTextView","格式化後："+text);
        super.setText(text, type);
    }


}
