/*
 * Holds a place's region, district, description, street address and coordinates, all as strings.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

public class Location extends ServiceResponse {
    public String id;
    public String region;
    public String description;
    public String district;
    public String address;
    public String longitude;
    public String latitude;

    public Location() {
    }

    /**
     * Sets only description, district and region, so id, address and coordinates stay null.
     */
    public Location(String description, String district, String region) {
        this.description = description;
        this.district = district;
        this.region = region;
    }
}
