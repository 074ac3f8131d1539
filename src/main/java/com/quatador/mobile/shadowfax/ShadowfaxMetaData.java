/*
 * Reads the rmeta entry of a notification, from an Intent extra or from a RemoteMessage data map,
 * as a JSON object. It returns null when there is no input, the entry is missing or the text is
 * not valid JSON. Otherwise it copies six string fields, and any missing key becomes the empty
 * fallback.
 */
package com.quatador.mobile.shadowfax;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("CanBeFinal")
public final class ShadowfaxMetaData {
    /**
     * Value used for any metadata key that is missing from the JSON.
     */
    static final String FALLBACK = "";

    final String rid;
    final String nid;
    final String pTime;
    final String mProducer;
    final String logString;
    final String mType;

    /**
     * optString also turns non-string values into text; a number 5, for example, becomes "5".
     */
    private ShadowfaxMetaData(JSONObject metaData) {
        rid = metaData.optString("rid", FALLBACK);
        nid = metaData.optString("nid", FALLBACK);
        pTime = metaData.optString("pTime", FALLBACK);
        mProducer = metaData.optString("mProducer", FALLBACK);
        logString = metaData.optString("logString", FALLBACK);
        mType = metaData.optString("mType", FALLBACK);
    }

    @Nullable
    public static ShadowfaxMetaData from(Intent intent) {
        if (intent == null) {
            return null;
        }

        JSONObject jsonMetaData = getShadowfaxMetaDataJson(intent.getStringExtra("rmeta"));
        if (jsonMetaData == null) {
            return null;
        }
        return new ShadowfaxMetaData(jsonMetaData);
    }

    private static JSONObject getShadowfaxMetaDataJson(String stringMetaData) {
        JSONObject metaData;
        try {
            metaData = new JSONObject(stringMetaData);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
        return metaData;
    }

    @Nullable
    public static ShadowfaxMetaData from(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return null;
        }
        // The data map returns null for a missing rmeta key, and the helper turns that into a null
        // result.
        JSONObject jsonMetaData = getShadowfaxMetaDataJson(remoteMessage.getData().get("rmeta"));
        if (jsonMetaData == null) {
            return null;
        }
        return new ShadowfaxMetaData(jsonMetaData);

    }

}
