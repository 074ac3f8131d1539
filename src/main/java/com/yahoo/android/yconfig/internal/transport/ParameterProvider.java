/*
 * Builds the JSON body of a config request from the app context, the SDKs listed, a response type,
 * a device id, an optional change index and optional filter data. The constructors only store
 * these values, and toJSONObject reads them on every call, adding the package name, OS release and
 * default locale as they are at that moment. Each nullable input is handled on its own: some keys
 * are always written with a fallback, others are left out.
 */
package com.yahoo.android.yconfig.internal.transport;

import android.content.Context;
import android.os.Build;

import com.yahoo.android.yconfig.internal.SdkInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What a config request tells the server about this app and device.
 */
public class ParameterProvider {

    /**
     * DEFAULT asks for the variants assigned to this device; ALL for every experiment with all its
     * variants, for the opt-in screen.
     */
    public enum ResponseType {
        DEFAULT("default"),
        ALL("all");

        /**
         * The wire string that toJSONObject sends as responseType, rather than the constant's own
         * name.
         */
        private final String value;

        ResponseType(String value) {
            this.value = value;
        }
    }

    private final Context context;
    private final List<SdkInfo> sdkInfos;
    private final ResponseType responseType;
    private final String deviceId;
    private final String changeIndex;
    private final Map<String, String> filterData;

    public ParameterProvider(Context context, List<SdkInfo> sdkInfos, String deviceId, String changeIndex,
                             Map<String, String> filterData) {
        // Requests without a type ask for DEFAULT, the device's own variants.
        this(context, sdkInfos, ResponseType.DEFAULT, deviceId, changeIndex, filterData);
    }

    public ParameterProvider(Context context, List<SdkInfo> sdkInfos, ResponseType responseType, String deviceId,
                             String changeIndex, Map<String, String> filterData) {
        this.context = context;
        this.sdkInfos = sdkInfos;
        this.responseType = responseType;
        this.deviceId = deviceId;
        this.changeIndex = changeIndex;
        this.filterData = filterData;
    }

    /**
     * The request body.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("appId", context.getPackageName());
        body.put("os", "android");
        body.put("osVersion", Build.VERSION.RELEASE);
        body.put("locale", Locale.getDefault().toString());
        // A null device id is sent as "", so this key is present in every body, unlike changeIndex
        // and filter.
        body.put("deviceId", deviceId == null ? "" : deviceId);
        body.put("responseType", responseType.value);
        if (changeIndex != null) {
            body.put("changeIndex", changeIndex);
        }
        // The sdks key is always written: a null or empty list gives [], and each SdkInfo becomes
        // {"name": package name, "version": version}.
        JSONArray sdks = new JSONArray();
        if (sdkInfos != null) {
            for (SdkInfo sdkInfo : sdkInfos) {
                sdks.put(new JSONObject().put("name", sdkInfo.getPackageName()).put("version", sdkInfo.getVersion()));
            }
        }
        body.put("sdks", sdks);
        // An empty map is left out just like null, so a filter key only appears with at least one
        // entry.
        if (filterData != null && !filterData.isEmpty()) {
            // Each map entry becomes a string property, e.g. {"k": "v"} gives "filter": {"k":
            // "v"}.
            body.put("filter", new JSONObject(filterData));
        }
        return body;
    }
}
