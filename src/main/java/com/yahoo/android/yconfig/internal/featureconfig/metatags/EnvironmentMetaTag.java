/*
 * Chooses the config branch whose key names the environment held by the ConfigContext, falling
 * back to "__def".
 */
package com.yahoo.android.yconfig.internal.featureconfig.metatags;

import com.yahoo.android.yconfig.Environment;
import com.yahoo.android.yconfig.internal.featureconfig.MetaTagType;

import java.util.Map;

public class EnvironmentMetaTag implements MetaTag {
    private Environment environment;

    public EnvironmentMetaTag(Environment environment) {
        this.environment = environment;
    }

    @Override
    public MetaTagType getMetaTagType() {
        return MetaTagType.MetaTagTypeTypeEnvironment;
    }

    /**
     * Returns null for a non-map source, or when no key matches and there is no "__def".
     */
    @Override
    public Object resolve(Object source) {
        Object result = null;

        if (source instanceof Map) {
            Map<String, Object> unwrappedSource = (Map<String, Object>)source;
            for (final Map.Entry<String, Object> entry : unwrappedSource.entrySet()) {
                String key = entry.getKey();
                Object obj = entry.getValue();
                if (key.equals("__def")) {
                    result = obj;
                    continue;
                }

                // getEnvironmentName is called for each non-default key, so environment must be
                // non-null whenever such a key is present; a match ends the loop.
                if (key.equalsIgnoreCase(environment.getEnvironmentName())) {
                    result = obj;
                    break;
                }
            }
        }

        return result;

    }
}
