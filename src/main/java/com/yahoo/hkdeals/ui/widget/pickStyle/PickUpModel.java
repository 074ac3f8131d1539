/*
 * Mutable holder for a pickup choice: a Location, a contact number string and a save-contact-info
 * flag, all null or false until the setters run, with no checks on the values.
 */
package com.yahoo.hkdeals.ui.widget.pickStyle;

import com.yahoo.hkdeals.model.response.Location;

public class PickUpModel {

    private Location location;
    private String contactNumber;
    private boolean saveContactInfo;


    public String getContactNumber() {
        return contactNumber;
    }

    public Location getLocation() {
        return location;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isSaveContactInfo() {
        return saveContactInfo;
    }

    public void setSaveContactInfo(boolean saveContactInfo) {
        this.saveContactInfo = saveContactInfo;
    }


}
