/*
 * Rewrites a parsed config tree so that reserved double-underscore keys are replaced by the branch
 * chosen for the current device. processConfigObject hands the tree to applyMetaTags, which walks
 * lists and maps recursively. For each recognized key it asks MetaTagFactory for a MetaTag built
 * from the shared ConfigContext and lets that tag pick one branch. The ConfigContext is either
 * passed in or built once from the Android context, and setBuildEnvironment changes it in place.
 */
package com.yahoo.android.yconfig.internal.featureconfig;

import android.content.Context;
import android.os.Build;

import com.yahoo.android.yconfig.Environment;
import com.yahoo.android.yconfig.internal.SdkInfo;
import com.yahoo.android.yconfig.internal.featureconfig.metatags.MetaTag;
import com.yahoo.android.yconfig.internal.utils.DeviceUtils;
import com.yahoo.mobile.client.share.apps.ApplicationCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FeatureMetaTagProcessor implements ConfigProcessor {

    /**
     * Read by every tag MetaTagFactory creates, at the moment the tag is built during a
     * processConfigObject call.
     */
    private ConfigContext configContext;

    public FeatureMetaTagProcessor(ConfigContext configContext) {
        this.configContext = configContext;
    }

    /**
     * Builds a new tree instead of editing subconfig; context is passed down unchanged and is used
     * by MetaTagFactory as the package name for SDK-version lookups.
     */
    private Object applyMetaTags(String context, Object subconfig) {
        if (subconfig instanceof List) {
            List subconfigList = (List)subconfig;
            List retVal = new ArrayList();
            for (int i=0; i < subconfigList.size(); i++) {
                retVal.add(applyMetaTags(context, subconfigList.get(i)));
            }
            return retVal;
        } else if (subconfig instanceof Map) {
            Map<String, Object> subconfigMap = (Map<String, Object>)subconfig;
            Map<String, Object> retVal = new HashMap<String, Object>(subconfigMap.size());
            for (final Map.Entry<String, Object> entry : subconfigMap.entrySet()) {
                String key = entry.getKey();
                Object obj = entry.getValue();

                MetaTag tag = null;
                Object resolvedObject = null;
                MetaTagType type = MetaTagFactory.metaTagTypeForString(key);
                if (type != MetaTagType.MetaTagTypeTypeNone) {
                    // A null tag, for example a version type whose version string is unknown,
                    // leaves resolvedObject null.
                    tag = MetaTagFactory.getTagForType(context, type, getConfigContext());
                    if (tag != null) {
                        resolvedObject = tag.resolve(obj);
                    }
                } else {
                    resolvedObject = obj;
                }

                // An unresolved value is replaced by an empty value of the same shape as the
                // original, so {"__locale": {"fr_FR": 1}} with locale en_US becomes an empty map.
                if (resolvedObject == null) {
                    if (obj instanceof Map) {
                        resolvedObject = new HashMap();
                    } else if (obj instanceof List) {
                        resolvedObject = new ArrayList();
                    } else {
                        resolvedObject = "";
                    }
                }

                // The chosen branch may itself hold meta-tag keys, so it is processed again,
                // resolving nested selections from the outside in.
                if (resolvedObject instanceof Map || resolvedObject instanceof List) {
                    resolvedObject = applyMetaTags(context, resolvedObject);
                }

                if (type == MetaTagType.MetaTagTypeTypeNone) {
                    if (resolvedObject instanceof Map) {
                        // Add all the keys at this level into the existing map
                        if (retVal.get(key) == null) {
                            retVal.put(key, new HashMap<String, Object>());
                        }
                        if (retVal.get(key) instanceof Map) {
                            Map<String, Object> orig = (Map<String, Object>) retVal.get(key);
                            orig.putAll((Map<String, Object>)resolvedObject);
                            retVal.put(key, orig);
                        }
                    } else {
                        retVal.put(key, resolvedObject);
                    }
                } else {
                    // A meta-tag key makes its resolved value stand in for the whole enclosing
                    // map, e.g. {"size": {"__device_type": {"tablet": 10, "__def": 8}}} on a
                    // smartphone gives {"size": 8}; other entries of that map are dropped, and map
                    // iteration order decides which meta-tag key is used.
                    return resolvedObject;
                }
            }
            return retVal;
        } else {
            return subconfig;
        }
    }

    @Override
    public ConfigContext getConfigContext() {
        return configContext;
    }

    @Override
    public Object processConfigObject(String context, Object subconfig) {
        return applyMetaTags(context, subconfig);
    }

    /**
     * Changes the shared ConfigContext in place, so the new environment applies from the next
     * processConfigObject call.
     */
    public void setBuildEnvironment(Environment environment){
        configContext.setConfigEnvironment(environment);
    }

    public FeatureMetaTagProcessor(Context applicationContext, List<SdkInfo> sdkVersions, Environment environment) {
        this.configContext = createConfigContext(applicationContext, sdkVersions, environment);
    }

    /**
     * Captures device facts once: device type is "tablet" or "smartphone", locale is in
     * Locale.toString form such as en_US, and the API level is SDK_INT as a decimal string.
     */
    private ConfigContext createConfigContext(Context applicationContext, List<SdkInfo> sdkVersions, Environment environment) {
        String currentOSVersion = Build.VERSION.RELEASE;
        String currentAppVersion = ApplicationCore.makeVersionString(applicationContext);
        String deviceType = DeviceUtils.isTablet(applicationContext) ? "tablet" : "smartphone";
        String packageName = applicationContext.getPackageName();
        String currentLocale = Locale.getDefault().toString();
        String apiLevel = Integer.toString(Build.VERSION.SDK_INT);

        return new ConfigContext(applicationContext, currentOSVersion, currentAppVersion, sdkVersions, deviceType, apiLevel, packageName, currentLocale, environment);
    }
}
