/*
 * Chainable TypeSafeMap of cold-start and duration parameters; each setter stores its value under
 * a Config.TelemetryParam key and returns this. withDefaults seeds network type "unknown" and
 * ignoreSampling false, so callers overwrite only what they know.
 */
package com.quatador.mobile.analytics;

import androidx.annotation.NonNull;

import java.util.Map;

public final class ColdStartParamMap extends TypeSafeMap {
    /**
     * Private, so instances come only from withDefaults.
     */
    private ColdStartParamMap() {
    }

    @NonNull
    public static ColdStartParamMap withDefaults() {
        return new ColdStartParamMap()
                .networkType(OathAnalyticsUtils.NetworkTypes.UNKNOWN)
                .ignoreSampling(false);
    }

    @NonNull
    public ColdStartParamMap customParams(Map<String, String> customParams) {
        put(Config.TelemetryParam.CUSTOM_PARAMS, customParams);
        return this;
    }

    @NonNull
    public ColdStartParamMap ignoreSampling(boolean ignoreSampling) {
        put(Config.TelemetryParam.IGNORE_SAMPLING, ignoreSampling);
        return this;
    }

    @NonNull
    public ColdStartParamMap networkType(String networkType) {
        put(Config.TelemetryParam.NETWORK_TYPE, networkType);
        return this;
    }
}
