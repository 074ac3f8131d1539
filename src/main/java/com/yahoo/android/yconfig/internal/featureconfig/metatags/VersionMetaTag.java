/*
 * Selects a config branch by testing the version given at construction against requirements
 * written as map keys, such as ">=5.1", "<3", "~>2.3.5" or a bare "4.4". Both sides go through
 * parseVersion into SemanticVersion. The first entry whose requirement holds wins, with "__def" as
 * the fallback. MetaTagFactory builds this tag for OS, app, SDK and API-level versions.
 */
package com.yahoo.android.yconfig.internal.featureconfig.metatags;

import com.yahoo.android.yconfig.internal.featureconfig.MetaTagType;

import java.util.Map;

public class VersionMetaTag implements MetaTag {
    private String version;

    public VersionMetaTag(String version) {
        this.version = version;
    }

    /**
     * Splits on dots and reads up to three integers; missing or non-numeric parts become -1, so
     * "10" gives 10,-1,-1 and "7.1.2-beta" gives 7,1,-1.
     */
    private SemanticVersion parseVersion(String text) {
        if (text == null) {
            return null;
        }

        String[] components = text.split("\\.");
        int major = -1;
        int minor = -1;
        int patch = -1;

        if (components.length > 0) {
            try { major = Integer.parseInt(components[0]); } catch (NumberFormatException e) {}
        }
        if (components.length > 1) {
            try { minor = Integer.parseInt(components[1]); } catch (NumberFormatException e) {}
        }
        if (components.length > 2) {
            try { patch = Integer.parseInt(components[2]); } catch (NumberFormatException e) {}
        }

        return new SemanticVersion(major, minor, patch);
    }

    @Override
    public MetaTagType getMetaTagType() {
        return MetaTagType.MetaTagTypeTypeOSVersion;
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

                // Whitespace is trimmed only around the whole key, and blank keys are skipped.
                key = key.trim();
                if (key.equals("")) {
                    continue;
                }

                // We do "require by default" instead of "require highest patch number by default"

                boolean optimistic = key.matches("^~>(.*)");
                // ">=5" also matches the ">" pattern and "<=5" the "<" pattern; the if chains
                // below test the two-character operators first, so such keys lose two characters
                // and are compared inclusively.
                boolean require_gte = key.matches("^>=(.*)");
                boolean require_lte = key.matches("^<=(.*)");
                boolean require_gt = key.matches("^>(.*)");
                boolean require_lt = key.matches("^<(.*)");
                boolean require_strict = !optimistic && !require_gte && !require_lte && !require_gt && !require_lt;

                if (optimistic || require_gte || require_lte) {
                    key = key.substring(2);
                } else if (require_lt || require_gt) {
                    key = key.substring(1);
                }

                // current is non-null when the tag comes from MetaTagFactory, which only builds it
                // with a version string; it is parsed again for each key.
                SemanticVersion current = parseVersion(version);
                SemanticVersion test = parseVersion(key);

                boolean match = false;
                if (require_strict) {
                    match = current.isEqualTo(test);
                } else if (require_gte) {
                    match = current.isGreaterThanOrEqualTo(test);
                } else if (require_gt) {
                    match = current.isGreaterThan(test);
                } else if (require_lte) {
                    match = current.isLessThanOrEqualTo(test);
                } else if (require_lt) {
                    match = current.isLessThan(test);
                } else if (optimistic) {
                    match = current.isOptimisticallyValid(test);
                }

                // Map iteration order decides which matching requirement is used, and a "__def"
                // met after the match is never reached.
                if (match) {
                    result = obj;
                    break;
                }
            }
        }

        return result;
    }
}
