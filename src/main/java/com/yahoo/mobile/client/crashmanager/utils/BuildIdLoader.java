/*
 * Looks up a build identifier once per process and caches it: getBuildId first tries an Android
 * string resource named YCM_BUILD_UUID in the app's package, then falls back to the first line of
 * a build_uuid.txt classpath resource. The static buildIdLoaded flag is set after the first
 * attempt whatever its outcome, so a missing identifier is cached as null and later calls never
 * retry or use their Context.
 */
package com.yahoo.mobile.client.crashmanager.utils;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BuildIdLoader {

    /**
     * Written only inside the synchronized getBuildId, which also writes buildId, so both fields
     * change under the class lock.
     */
    private static boolean buildIdLoaded = false;
    private static String buildId = null;

    private static String readBuildIdString(Context context) {
        String identifierName = "YCM_BUILD_UUID";
        String build_uuid = null;

        try {
            Resources res = context.getResources();
            String packageName = context.getPackageName();
            // getIdentifier returns 0 when the package has no string resource by that name.
            int buildIdRes = res.getIdentifier(identifierName, "string", packageName);
            if (buildIdRes == 0) {
                Log.warn("No such resource: %s in %s", identifierName, packageName);
            } else {
                build_uuid = res.getString(buildIdRes);
            }
        } catch (RuntimeException e) {
            Log.exception(e, "in BuildIdLoader.readBuildIdString");
        }

        return build_uuid;
    }

    public static synchronized String getBuildId(Context context) {
        if (!buildIdLoaded) {
            buildId = readBuildIdString(context);
            if (buildId == null) {
                // Fall back to the bundled file when the resource is missing.
                buildId = readBuildIdFile();
            }
            buildIdLoaded = true;

            Log.debug("build_uuid: %s", buildId);
        }
        return buildId;
    }

    private static String readBuildIdFile() {
        BufferedReader reader = null;
        try {
            ClassLoader loader = BuildIdLoader.class.getClassLoader();
            String fileName = "build_uuid.txt";
            InputStream is = loader.getResourceAsStream(fileName);

            if (is == null) {
                Log.warn("No such resource: %s", fileName);
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(is));

            // Only the first line is read; surrounding whitespace is trimmed, and a blank or
            // missing line yields null.
            String line = reader.readLine();
            if (line != null) {
                line = line.trim();
                if (!line.isEmpty()) {
                    return line;
                }
            }
        } catch (IOException e) {
            Log.exception(e, "in BuildIdLoader.readBuildIdFile");
        } catch (RuntimeException e) {
            Log.exception(e, "in BuildIdLoader.readBuildIdFile");
        } finally {
            // Runs on every exit path, including the early return, where reader is still null.
            Util.safeClose(reader);
        }
        return null;
    }

}
