package com.yahoo.hkdeals.ui.widget.pickStyle;

import com.yahoo.hkdeals.model.response.Location;

import java.io.Serializable;

/**
 * Buyer and receiver of an order: names, phones, the delivery address or the pick-up location,
 * and the two choices of the form (save the contact details; receiver same as buyer). Kept in
 * preferences through SharedPrefManager.saveObject, so it is Serializable.
 */
public class BuyerInfoModel implements Serializable {
    public String buyerFirstName;
    public String buyerLastName;
    public String buyerPhone;
    public String receiverFirstName;
    public String receiverLastName;
    public String receiverPhone;
    public String email;
    public String deliveryDistrict;
    public String deliveryAddress1;
    public String deliveryAddress2;
    public Location location;
    public boolean isSaveContactInfo;
    public boolean isLikeToPerson;

    public BuyerInfoModel() {
    }

    /**
     * The receiver starts as the buyer. As the forms fill it (DeliveryInfoFragment.fillBlank,
     * Utils.verifyCreateOrderInfo), the first name holds the surname (姓).
     */
    public BuyerInfoModel(String surname, String name, String phone) {
        this.buyerFirstName = surname;
        this.buyerLastName = name;
        this.buyerPhone = phone;
        this.receiverFirstName = surname;
        this.receiverLastName = name;
        this.receiverPhone = phone;
    }

    /**
     * The receiver's full name, surname first.
     */
    public String getReceiverName() {
        return join("", receiverFirstName, receiverLastName);
    }

    /**
     * District, street and flat, in that order.
     */
    public String getReceiverAddress() {
        return join(" ", deliveryDistrict, deliveryAddress1, deliveryAddress2);
    }

    private static String join(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(part);
            }
        }
        return builder.toString();
    }
}
