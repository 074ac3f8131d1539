/*
 * Mutable holder for a delivery choice. It carries an address, two BuyerInfoModel objects for the
 * person and the delivery contact, and two flags: one for saving contact info and one for whether
 * delivery goes to that same person. Fields stay null or false until set, and nothing keeps the
 * flags consistent with the objects.
 */
package com.yahoo.hkdeals.ui.widget.pickStyle;

public class DeliveryModel {
    private boolean saveContactInfo;
    private AddressInfoModel addressInfo;
    private BuyerInfoModel personInfo;
    private BuyerInfoModel deliverInfo;
    private boolean likeToPerson;

    public AddressInfoModel getAddressInfo() {
        return addressInfo;
    }

    public BuyerInfoModel getDeliverInfo() {
        return deliverInfo;
    }

    public BuyerInfoModel getPersonInfo() {
        return personInfo;
    }

    public boolean isLikeToPerson() {
        return likeToPerson;
    }

    public boolean isSaveContactInfo() {
        return saveContactInfo;
    }

    public void setAddressInfo(AddressInfoModel addressInfo) {
        this.addressInfo = addressInfo;
    }

    public void setDeliverInfo(BuyerInfoModel deliverInfo) {
        this.deliverInfo = deliverInfo;
    }

    public void setLikeToPerson(boolean likeToPerson) {
        this.likeToPerson = likeToPerson;
    }

    public void setPersonInfo(BuyerInfoModel personInfo) {
        this.personInfo = personInfo;
    }

    public void setSaveContactInfo(boolean saveContactInfo) {
        this.saveContactInfo = saveContactInfo;
    }
}
