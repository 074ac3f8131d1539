package com.yahoo.android.yconfig;

import android.content.Context;
import android.net.Uri;

import com.yahoo.android.yconfig.internal.utils.Utils;

/**
 * Used to determine the URL from which the server should download the experiment data.
 */
public enum Environment {
    /**
     * Live environment
     */
    PRODUCTION(R.string.TRAFFIC_SPLITTER_URL_PRODUCTION, "prod"),

    /**
     * Staging environment.
     */
    STAGING(R.string.TRAFFIC_SPLITTER_URL_STAGING, "dogfood"),

    /**
     * Development environment.
     */
    DEV(R.string.TRAFFIC_SPLITTER_URL_DEV, "dev");

    private int baseUrlResId;

    private String environmentName;

    /**
     * Enum constants live for the whole process, so once this is set it is shared by every caller.
     * Every later getUrl call returns it.
     */
    private String mCustomizedEndpoint;

    Environment(int urlBaseRlesId, String envName) {
        baseUrlResId = urlBaseRlesId;
        environmentName = envName;
    }

    /**
     * Get the name for this environment
     * 
     * @return the name
     */
    public String getEnvironmentName() {
        return environmentName;
    }

    /**
     * Obtain the URL that should be used for traffic splitter config data look up.
     * 
     * @param build_test
     *            not used
     * @param context
     *            {@link Context} object
     * @return the final URL
     */
    public String getUrl(boolean build_test, Context context) {
        // A previously resolved custom endpoint wins over both resources.
        if (!Utils.isEmpty(mCustomizedEndpoint)) {
            String msg = "getURL:" + mCustomizedEndpoint;

            return mCustomizedEndpoint;
        }
        // A non-empty CUSTOMIZE_ENDPOINT_URL resource overrides the environment's own URL and is
        // cached; a run sets it with the system property or environment variable yconfig.endpoint
        // (YCONFIG_ENDPOINT), e.g. yconfig.endpoint=http://127.0.0.1:8080/config.
        String endpointStr = System.getProperty("yconfig.endpoint", System.getenv("YCONFIG_ENDPOINT"));
        if (Utils.isEmpty(endpointStr)) {
            endpointStr = context.getString(R.string.CUSTOMIZE_ENDPOINT_URL);
        }
        String endpointUrl = Uri.parse(endpointStr).buildUpon().build().toString();
        if (!Utils.isEmpty(endpointUrl)) {
            mCustomizedEndpoint = endpointUrl;
            String msg = "getURL:" + mCustomizedEndpoint;

            return mCustomizedEndpoint;
        } else {
            // The per-environment base URL is used otherwise. It is not cached, so it is re-read
            // on each call.
            String msg = "getURL:" + context.getString(baseUrlResId);
            return Uri.parse(context.getString(baseUrlResId)).buildUpon().build().toString();
        }
    }
}
