/*
 * Plain mutable holder for one address split into area, street name and seat name, each a String
 * with no checks, so any of them may be null or empty.
 */
package com.yahoo.hkdeals.ui.widget.pickStyle;

public class AddressInfoModel {

    private String area;//地区
    private String streetName;//街道
    private String seatName;//地址


    public String getArea() {
        return area;
    }

    public String getSeatName() {
        return seatName;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setSeatName(String seatName) {
        this.seatName = seatName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public AddressInfoModel(String area, String streetName, String seatName) {
        this.area = area;
        this.streetName = streetName;
        this.seatName = seatName;
    }

    /**
     * The no-argument constructor leaves all three fields null until the setters run.
     */
    public AddressInfoModel() {
    }
}
