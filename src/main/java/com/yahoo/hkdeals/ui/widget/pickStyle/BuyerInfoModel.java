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
     * The receiver starts as the buyer. The form's surname is the first name, as
     * Utils.verifyCreateOrderInfo reads it; an order takes the given name as the first name.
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
     * Surname first, as names are written here.
     */
    public String getReceiverName() {
        return join(receiverLastName, receiverFirstName, "");
    }

    public String getReceiverAddress() {
        return join(join(deliveryDistrict, deliveryAddress1, " "), deliveryAddress2, " ");
    }

    private static String join(String first, String second, String separator) {
        if (first == null || first.isEmpty()) {
            return second == null ? "" : second;
        }
        return second == null || second.isEmpty() ? first : first + separator + second;
    }
}
