/*
 * Builds a sorted, newline-separated list of the device's system-available features, naming
 * entries without a name by their OpenGL ES version. A runtime failure is logged, and the text
 * built so far is returned, which is empty because appending happens last.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;

import com.yahoo.mobile.client.crashmanager.utils.Log;

import java.util.Arrays;

public final class DeviceFeaturesCollector {
    public static String getFeatures(final Context context) {
        final StringBuilder result = new StringBuilder();

        try {
            final PackageManager packageManager = context.getPackageManager();

            FeatureInfo[] features = packageManager.getSystemAvailableFeatures();

            // Every entry gets a name, so sizing the array to the feature count leaves no null
            // slot for the sort to hit.
            final String[] featureNames = new String[features.length];
            int index = 0;

            for (FeatureInfo feature : features) {
                if (feature.name != null) {
                    featureNames[index++] = feature.name;
                } else {
                    featureNames[index++] = "glEsVersion=" + feature.getGlEsVersion();
                }
            }

            // Sorting makes the output independent of the order in which the package manager
            // reports features.
            Arrays.sort(featureNames);

            for (String f : featureNames) {
                result.append(f).append("\n");
            }
        } catch (RuntimeException e) {
            Log.exception(e, "in DeviceFeaturesCollector.getFeatures");
        }

        return result.toString();
    }
}
