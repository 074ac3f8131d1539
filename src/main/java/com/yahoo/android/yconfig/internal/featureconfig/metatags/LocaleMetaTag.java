/*
 * Chooses the config branch whose key lists the current locale string, falling back to "__def".
 */
package com.yahoo.android.yconfig.internal.featureconfig.metatags;

import com.yahoo.android.yconfig.internal.featureconfig.MetaTagType;

import java.util.Map;

public class LocaleMetaTag implements MetaTag {
    private String locale;

    public LocaleMetaTag(String locale) {
        this.locale = locale;
    }

    @Override
    public MetaTagType getMetaTagType() {
        return MetaTagType.MetaTagTypeTypeLocale;
    }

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

                // A key may list several locales separated by commas, e.g. "en_US,en_GB"; parts
                // are not trimmed, so "en_US, en_GB" matches en_US but not en_GB. A match returns
                // at once.
                String[] keyParts = key.split(",");
                for (String keyPart: keyParts) {
                    if (keyPart.equalsIgnoreCase(locale)) {
                        return obj;
                    }
                }
            }
        }

        return result;
    }
}
