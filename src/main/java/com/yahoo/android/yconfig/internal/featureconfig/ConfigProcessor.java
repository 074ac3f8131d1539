/*
 * Contract for turning one identified config object into its resolved form.
 */
package com.yahoo.android.yconfig.internal.featureconfig;

public interface ConfigProcessor {
    Object processConfigObject(String identifier, Object config);
    ConfigContext getConfigContext();
}
