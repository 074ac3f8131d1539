/*
 * The builders store each value as given with no checks, and build() returns the very object they
 * have been filling, so a setter called after build() changes the object already built.
 */
package com.samsung.android.sdk.samsungpay.v2.payment;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

import java.util.List;

/**
 * Stand-in for the device-wallet SDK (no Maven coordinate): what an in-app payment asks for.
 */
public class PaymentInfo {
    String merchantId;
    String orderNumber;
    String merchantName;
    PaymentProtocol paymentProtocol;
    List<SpaySdk.Brand> allowedCardBrands;
    boolean cardHolderNameEnabled;
    boolean recurringEnabled;
    Amount amount;

    public enum PaymentProtocol {
        PROTOCOL_3DS
    }

    public static class Builder {
        private final PaymentInfo info = new PaymentInfo();

        public Builder setMerchantId(String merchantId) {
            info.merchantId = merchantId;
            return this;
        }

        public Builder setOrderNumber(String orderNumber) {
            info.orderNumber = orderNumber;
            return this;
        }

        public Builder setMerchantName(String merchantName) {
            info.merchantName = merchantName;
            return this;
        }

        public Builder setPaymentProtocol(PaymentProtocol protocol) {
            info.paymentProtocol = protocol;
            return this;
        }

        public Builder setAllowedCardBrands(List<SpaySdk.Brand> brands) {
            info.allowedCardBrands = brands;
            return this;
        }

        public Builder setCardHolderNameEnabled(boolean enabled) {
            info.cardHolderNameEnabled = enabled;
            return this;
        }

        public Builder setRecurringEnabled(boolean enabled) {
            info.recurringEnabled = enabled;
            return this;
        }

        public Builder setAmount(Amount amount) {
            info.amount = amount;
            return this;
        }

        public PaymentInfo build() {
            return info;
        }
    }

    public static class Amount {
        String currencyCode;
        String itemTotalPrice;
        String shippingPrice;
        String tax;
        String totalPrice;

        public static class Builder {
            private final Amount amount = new Amount();

            public Builder setCurrencyCode(String currencyCode) {
                amount.currencyCode = currencyCode;
                return this;
            }

            public Builder setItemTotalPrice(String price) {
                amount.itemTotalPrice = price;
                return this;
            }

            public Builder setShippingPrice(String price) {
                amount.shippingPrice = price;
                return this;
            }

            public Builder setTax(String tax) {
                amount.tax = tax;
                return this;
            }

            public Builder setTotalPrice(String price) {
                amount.totalPrice = price;
                return this;
            }

            public Amount build() {
                return amount;
            }
        }
    }
}
