/*
 * Holds a type/value pair with optional JSON attributes. Instances are parsed from a server
 * JSONArray, turned back into JSON by toString, and passed between Android components as a
 * Parcelable. The parcel carries type, value and the attributes as text. mUseGuidAsValue is not
 * written, so a copy rebuilt from a parcel always has it false.
 */
package com.quatador.mobile.shadowfax;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Association implements Parcelable {

    /* Keys for serializing/deserializing JSON. */
    private static final String TYPE = "type";
    private static final String VALUE = "value";
    private static final String ATTRIBUTES = "attributes";

    @VisibleForTesting
    String mType;
    @VisibleForTesting
    String mValue;
    @VisibleForTesting
    JSONObject mAttributes;
    @VisibleForTesting
    boolean mUseGuidAsValue;

    public Association(boolean useGUID, String type, String value) {
        mUseGuidAsValue = useGUID;
        mType = type;
        mValue = value;
    }

    /**
     * An entry that lacks either type or value is skipped, so the list can be shorter than the
     * array. A non-object entry makes getJSONObject throw JSONException, which aborts the whole
     * parse.
     */
    static List<Association> fromJSONArray(JSONArray jsonArray) throws JSONException {

        List<Association> associations = new ArrayList<>();
        for(int index = 0; index < jsonArray.length(); index++) {
            JSONObject obj = jsonArray.getJSONObject(index);
            if (obj.has(TYPE) && obj.has(VALUE)) {
                // Every parsed entry gets useGUID false.
                Association association = new Association(false, obj.getString(TYPE), obj.getString(VALUE));
                association.mType  = obj.getString(TYPE);
                if (obj.has(ATTRIBUTES)) {
                    association.mAttributes = obj.getJSONObject(ATTRIBUTES);
                }
                associations.add(association);
            }
        }
        return associations;
    }


    public JSONObject getAttributes() {
        return mAttributes;
    }


    /**
     * Returns a new empty object on each call, so toString builds its JSON from scratch every
     * time.
     */
    JSONObject getObject() {
        return new JSONObject();
    }

    /**
     * Returns the type of the association.
     *
     * @return Association type
     */
    public String getType() {
        return mType;
    }

    /**
     * Returns the association value.
     *
     * @return Association value
     */
    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        JSONObject associationObject = getObject();

        try {
            associationObject.put(TYPE, mType);
            associationObject.put(VALUE, mValue);

            if (mAttributes != null) {
                associationObject.put(ATTRIBUTES, mAttributes);
            }

        } catch (JSONException e) {
            // A failed put yields an empty string rather than an exception.
            return "";
        }

        return associationObject.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeString(mValue);
        // Attributes are written as their JSON text, or as null when absent. The Parcel
        // constructor turns this back into an object through ShadowfaxUtil.from.
        dest.writeString(mAttributes == null ? null : mAttributes.toString());
    }

    public static final Parcelable.Creator<Association> CREATOR = new Parcelable.Creator<Association>() {
        @Override
        public Association createFromParcel(Parcel in) {
            return new Association(in);
        }

        @Override
        public Association[] newArray(int size) {
            return new Association[size];
        }
    };

    /**
     * Reads must follow the order in which writeToParcel writes: type, value, then attributes.
     */
    protected Association(Parcel in) {
        mType = in.readString();
        mValue = in.readString();
        mAttributes = ShadowfaxUtil.from(in.readString());
    }

}
