package com.yahoo.uda.yi13n.internal;

import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.impl.Logger;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Location data including lat, long
 */
public class LocationData extends DataCapsuleBase{
    public static final String TAG = "LocationData";

    /**
     * JSON keys used by toJSONObject. Note that mSurroundings is written under the "wifi" key.
     */
    public static final String WIFI = "wifi";
    public static final String MAC = "mac";
    public static final String SIGNALLVEL = "ss";
    public static final String SSID = "ssid";
    public static final String CONNECTED = "connected";

    public static final String LATITUDE = "lat"; // latitude (in degrees)
    public static final String LONGITUDE = "lon"; // longitude (in degrees)
    public static final String TIMESTAMP = "ts"; // timestamp when the location data is sent
    public static final String HORIZONTAL_ACCURACY = "horacc"; // the horizontal accuracy of this location mLat (in meters)
    public static final String ALTITUDE = "altitude"; // altitude
    public static final String SPEED = "speed"; // current speed from the location mLat (in m/s)
    public static final String DIR_ANGLE = "dir_angle"; // the angle of travel or movement (in degrees clockwise from true north)

    public static final String CUSTOM_FIELDS = "customAnnotations"; //Developer's custom annotations on location data

    //primary fields
    public final double mLatitude;   // latitude (in degrees)
    public final double mLongitude;  // longitude (in degrees)
    public final double mAltitude;   // altitude
    public final float mHorizontalAccuracy; // the horizontal accuracy of this location mLat (in meters)
    public final float mSpeed;      // current speed from the location mLat (in m/s)
    public final float mDirAngle;   // the angle of travel or movement (in degrees clockwise from true north)
    public final long mTimestamp;   // timestamp when the location data is sent
    //secondary fields
    public final JSONArray mSurroundings;
    public final PageParams mAdditionalFields;


    /**
     * Leaves mAdditionalFields null, so toJSONObject writes no customAnnotations entry.
     */
    public LocationData(double latitude, double longitude, double altitude, float horizontalAccuracy, float speed, float direction, long timestamp, JSONArray surroundings) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mAltitude = altitude;
        this.mHorizontalAccuracy = horizontalAccuracy;
        this.mSpeed = speed;
        this.mDirAngle = direction;
        this.mTimestamp = timestamp;
        this.mSurroundings = surroundings;
        this.mAdditionalFields = null;
    }

    /**
     * The given fields are merged into a new PageParams, which is validated and kept. The caller's
     * object itself is not stored.
     */
    public LocationData(double latitude, double longitude, double altitude, float horizontalAccuracy, float speed, float direction, long timestamp, JSONArray surroundings, PageParams additionalFields) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mAltitude = altitude;
        this.mHorizontalAccuracy = horizontalAccuracy;
        this.mSpeed = speed;
        this.mDirAngle = direction;
        this.mTimestamp = timestamp;
        this.mSurroundings = surroundings;
        PageParams validatedPP = new PageParams();
        Utils.addToPageParams(validatedPP, additionalFields);
        validatedPP.validate();
        this.mAdditionalFields = validatedPP;
    }


    /**
     * Zeroed location with an empty surroundings array, so toJSONObject writes "wifi" as [] rather
     * than leaving it out.
     */
    public LocationData() {
        this.mLatitude = 0;
        this.mLongitude = 0;
        this.mAltitude = 0;
        this.mHorizontalAccuracy = 0;
        this.mSpeed = 0;
        this.mDirAngle = 0;
        this.mTimestamp = 0;
        this.mSurroundings = new JSONArray();
        this.mAdditionalFields = null;
    }

    /**
     * org.json's put removes the key when the value is null, so a null mSurroundings omits "wifi".
     * A NaN or infinite number makes put throw; that is logged and the partly filled object is
     * returned.
     */
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put(LocationData.LATITUDE, this.mLatitude);
            o.put(LocationData.LONGITUDE, this.mLongitude);
            o.put(LocationData.TIMESTAMP, this.mTimestamp);
            o.put(LocationData.HORIZONTAL_ACCURACY, this.mHorizontalAccuracy);
            o.put(LocationData.ALTITUDE, this.mAltitude);
            o.put(LocationData.SPEED, this.mSpeed);
            o.put(LocationData.DIR_ANGLE, this.mDirAngle);
            o.put(LocationData.WIFI, this.mSurroundings);
            if (this.mAdditionalFields != null) {
                JSONObject additionalFields = new JSONObject();
                Set<String> keys = this.mAdditionalFields.getMap().keySet();
                // Keys come from a map and are unique, so accumulate acts as a plain put here.
                for (String key : keys) {
                    additionalFields.accumulate(key, this.mAdditionalFields.getMap().get(key));
                }
                o.put(LocationData.CUSTOM_FIELDS, additionalFields);
            }

        } catch (Exception ex) {
            Logger.e(TAG,"Error happened when converting location data to JSON : ", ex);
        }

        return o;
    }
}
