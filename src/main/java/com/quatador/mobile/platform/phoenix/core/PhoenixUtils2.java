package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.net.Uri;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Common utilities used within the sdk for things like setting or getting the currentAccount or sorting
 * an array list of accounts.
 */
class PhoenixUtils2 {
    static String getCurrentAccountId(Context context) {
        try {
            // Looked up by reflection so this class has no compile-time link to CurrentAccount.
            Class<?>currentAccountClass = Class.forName("com.quatador.mobile.platform.phoenix.core.CurrentAccount");

            // Load the method and invoke it with the parameters
            Method getMethod = currentAccountClass.getMethod("get", Context.class);
            // Static method, so the receiver is null. Any reflection failure, including an
            // exception thrown inside get, yields null.
            return (String)getMethod.invoke(null, context);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
            return null;
        }
    }

    static void setCurrentAccountId(Context context, String currentAccountId) {
        try {
            Class<?> currentAccountClass = Class.forName("com.quatador.mobile.platform.phoenix.core.CurrentAccount");

            // Load the method and invoke it with the parameters
            Method setMethod = currentAccountClass.getMethod("set", Context.class, String.class);
            // Failures are ignored, and the current account then stays unchanged.
            setMethod.invoke(null, context, currentAccountId);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
            // swallow
        }
    }

    static void sortAccounts(List<IAccount> accounts) {
        if (accounts != null && accounts.size() > 0) {
            // Sorts in place: accounts with null display names come first, then the rest
            // alphabetically, ignoring case. A null or empty list is left alone.
            Collections.sort(accounts, (a, b) -> {
                if (a.getDisplayName() == null && b.getDisplayName() != null) { //sort null display names to front
                    return -1;
                } else if (a.getDisplayName() != null && b.getDisplayName() == null) {
                    return 1;
                } else if (a.getDisplayName() == null && b.getDisplayName() == null) {
                    return 0;
                } else {
                    return a.getDisplayName().compareToIgnoreCase(b.getDisplayName());
                }
            });
        }
    }

    static HashMap<String, String> parseQueryParams(Uri uri) {
        HashMap<String, String> queryParamsMap = new HashMap<>();
        Set<String> paramNames = uri.getQueryParameterNames();
        for (String paramName : paramNames) {
            // getQueryParameter returns the first value, so "?a=1&a=2" maps a to "1". Opaque URIs
            // make getQueryParameterNames throw.
            queryParamsMap.put(paramName, uri.getQueryParameter(paramName));
        }
        return queryParamsMap;
    }

    static CharSequence getAppLabel(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes 0 means there is no label resource, so PackageManager supplies the label. Every
        // path returns "" rather than null.
        if (stringId == 0) {
            if (context.getPackageManager() == null) {
                return "";
            }

            CharSequence seq = context.getPackageManager().getApplicationLabel(applicationInfo);

            return seq != null ? seq : "";
        }
        try {
            return context.getString(stringId);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }
}
