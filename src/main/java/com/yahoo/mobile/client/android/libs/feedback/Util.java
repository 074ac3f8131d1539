package com.yahoo.mobile.client.android.libs.feedback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Patterns;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold utility methods.
 */
public final class Util {

    // Empty constructor.
    private Util() {
    }

    /**
     * Returns false for a null path, a missing file, or a failed delete.
     */
    public static boolean deleteFile(String filePath) {
        File file = null;
        if (null != filePath) {
            file = new File(filePath);
        }
        if (null != file && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Method that checks whether an app is installed or not. Takes the package name as parameter.
     *
     * @param context     context is used to fetch package manager.
     * @param packageName package name of the app.
     * @return true, if the app exists else false.
     */
    public static boolean doesPackageExist(Context context, String packageName) {
        if (null == context || null == packageName) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        // Flags 0 requests basic info. The scan is linear and stops at the first match.
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
        boolean doesExist = false;
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) {
                doesExist = true;
                break;
            }
        }
        return doesExist;
    }

    /**
     * Null in gives null out. Otherwise a new list without null or empty strings, with order kept.
     */
    public static List<String> getValidList(List<String> inputList) {
        if (inputList == null) {
            return null;
        }

        List<String> outputList = new ArrayList<>();
        for (String str : inputList) {
            if (!TextUtils.isEmpty(str)) {
                outputList.add(str);
            }
        }

        return outputList;
    }

    public static boolean isValidEmail(String emailAddress) {
        // emailAddress must be non-null, since Pattern.matcher throws on null. The whole string
        // must match.
        return Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
    }

}
