/*
 * Static helpers used by the package: device identification and model naming, a debug-flag check,
 * query-parameter editing, Base64 and SHA-1 hex encoding, byte and hex conversion, current-account
 * access through reflection, account sorting, and app-label lookup. The helpers share no state;
 * each reads only its arguments, the Context or Build fields. getDeviceId chains into Sha1Utils
 * and ByteUtils. The current-account accessors reach CurrentAccount by name and return null, or do
 * nothing, when that class or method cannot be invoked.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.quatador.mobile.platform.phoenix.utils.R;

import java.security.MessageDigest;
import java.util.Formatter;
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
class PhoenixUtils {

    /**
     * Returns true if the configured top level domain is yahoo.com
    */
    static boolean isYahooDomain(Context context) {
        // The stored value is read under the key named by the resource string. When nothing
        // non-empty is stored, the resource string itself is used. The final comparison with the
        // fixed domain is exact and case-sensitive.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String domainName = sharedPreferences.getString(context.getString(R.string.oath_idp_top_level_domain), "");
        domainName = TextUtils.isEmpty(domainName) ? context.getString(R.string.oath_idp_top_level_domain) : domainName;
        return "yahoo.com".equals(domainName);

    }


    static class DeviceInfoUtils {

        static String getAndroidId(Context context) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        static String getDeviceId(Context context) {
            StringBuilder builder = new StringBuilder();
            String serialNumber = null;
            // Build.SERIAL is prepended only when it is non-empty and not Build.UNKNOWN, so the
            // hash covers serial plus ANDROID_ID, or ANDROID_ID alone.
            if ((!TextUtils.isEmpty(Build.SERIAL)) && (!Build.SERIAL.equals(Build.UNKNOWN))) {
                serialNumber = Build.SERIAL;
            }
            if (serialNumber != null) {
                builder.append(serialNumber);
            }
            builder.append(getAndroidId(context));
            // Gives 40 lowercase hex characters, or the unhashed concatenation if the digest
            // cannot be computed.
            return Sha1Utils.sha1Hex(builder.toString());
        }

        static String getDeviceModel() {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // startsWith is case-sensitive. Example: manufacturer "abc" with model "abc Z9" gives
            // "Abc Z9", and with model "Z9" gives "Abc Z9" as well.
            if (model.startsWith(manufacturer)) {
                return capitalize(model);
            }

            return capitalize(manufacturer) + " " + model;
        }

        private static String capitalize(final String str) {
            if (TextUtils.isEmpty(str)) {
                return "";
            }
            // Only the first character is examined. If it is already uppercase the string is
            // returned as is; otherwise it is upper-cased, so "abc" becomes "Abc".
            final char[] arr = str.toCharArray();
            for (int i = 0; i < arr.length; i++) {
                final char c = arr[i];
                if (Character.isUpperCase(c)) {
                    return str;
                }
                arr[i] = Character.toUpperCase(arr[i]);
                break;
            }
            return new String(arr);
        }
    }

    static class AppDebugUtils {

        static boolean isDebuggable(Context context) {
            // True when FLAG_DEBUGGABLE is set in the application's flags.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    static class UriUtils {

        static Uri.Builder withQueryParam(Uri base, String key, String value) {
            // An absent key is simply appended. Otherwise the query is rebuilt in first-occurrence
            // order with value replacing that key's value; every other name keeps only its first
            // value, so ?a=1&b=2 with b=9 gives ?a=1&b=9.
            if (!base.getQueryParameterNames().contains(key)) {
                Uri.Builder updatedUri = base.buildUpon();
                updatedUri.appendQueryParameter(key, value);
                return updatedUri;
            } else {
                Uri.Builder updatedUri = base.buildUpon().clearQuery();

                for (String existingKey : base.getQueryParameterNames()) {
                    if (key.equals(existingKey)) {
                        updatedUri.appendQueryParameter(key, value);
                    } else {
                        updatedUri.appendQueryParameter(existingKey, base.getQueryParameter(existingKey));
                    }
                }

                return updatedUri;
            }
        }
    }

    static String encodeBase64(String toBeEncoded) {
        // getBytes uses the platform default charset. The output has no padding and no line
        // breaks, so "ab" encodes to "YWI".
        return new String(Base64.encode(toBeEncoded.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP));
    }

    static class PhoenixLogger {

        static void logDebug(String tag, String msg) {
        }

        static void logInfo(String tag, String msg) {
        }

        static void logError(String tag, String msg) {
        }

        static void logErrorWithThrowable(String tag, String msg, Throwable throwable) {
        }
    }

    static class Sha1Utils {

        static String sha1Hex(@NonNull String str) {
            return Sha1Utils.sha1HexWithCharset(str, "UTF-8");
        }

        private static String sha1HexWithCharset(@NonNull String str, String charsetName) {
            final byte[] resultBytes = Sha1Utils.sha1Bytes(str, "SHA-1", charsetName);

            // A null digest (unknown algorithm or charset) makes this return the input unhashed.
            if (resultBytes == null) {
                return str;
            }

            return ByteUtils.bytesToHex(resultBytes);
        }

        @VisibleForTesting
        static byte[] sha1Bytes(
            @NonNull String str,
            @NonNull String algorithm,
            @NonNull String charsetName
        ) {
            final MessageDigest md;
            byte[] resultBytes;
            // Any exception from the algorithm lookup or the charset encoding yields null instead
            // of propagating.
            try {
                md = MessageDigest.getInstance(algorithm);
                md.update(str.getBytes(charsetName));
                resultBytes = md.digest();
            } catch (Exception e) {
                return null;
            }
            return resultBytes;
        }
    }

    static class ByteUtils {

        static byte[] longToBytes(long data) {
            final int size = 8;
            byte[] bytes = new byte[size];

            long value = data;
            // Big-endian: the lowest byte goes last, so 258 gives 00 00 00 00 00 00 01 02.
            for (int i = size - 1; i >= 0; i--) {
                bytes[i] = (byte) (value & 0xFF);
                value >>= 8;
            }
            return bytes;
        }

        static String bytesToHex(byte[] hash) {
            Formatter formatter = new Formatter();
            for (byte b : hash) {
                // %02x on a byte prints its unsigned value as two lowercase digits, so -1 becomes
                // "ff".
                formatter.format("%02x", b);
            }
            String result = formatter.toString();
            formatter.close();
            return result;
        }

        static byte[] hexToBytes(String str) {
            // An odd-length string gets a leading zero, so "abc" is read as "0abc" and gives the
            // bytes 0x0a and 0xbc.
            if (str.length() % 2 != 0) {
                str = "0" + str;
            }
            int len = str.length();
            byte[] data = new byte[(len) / 2];
            for (int i = 0; i < len; i += 2) {
                data[i / 2] = (byte) (
                    (Character.digit(str.charAt(i), 16) << 4) + Character.digit(
                        str.charAt(i + 1),
                        16
                    )
                );
            }
            return data;
        }
    }

    static String getCurrentAccountId(Context context) {
        try {
            // CurrentAccount.get is called through reflection. A missing class or method, or one
            // that throws, yields null.
            Class<?>currentAccountClass = Class.forName("com.quatador.mobile.platform.phoenix.core.CurrentAccount");

            // Load the method and invoke it with the parameters
            Method getMethod = currentAccountClass.getMethod("get", Context.class);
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
            // Any reflection failure is ignored, and nothing is reported to the caller.
            setMethod.invoke(null, context, currentAccountId);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
            // swallow
        }
    }

    static void sortAccounts(List<IAccount> accounts) {
        if (accounts != null && accounts.size() > 0) {
            // Sorts in place by display name, ignoring case, with null names first: "b", null, "A"
            // becomes null, "A", "b". A null or empty list is left alone.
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
            // getQueryParameter returns only the first value, so ?a=1&a=2 maps a to "1".
            queryParamsMap.put(paramName, uri.getQueryParameter(paramName));
        }
        return queryParamsMap;
    }

    static CharSequence getAppLabel(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means there is no label resource, so the package manager's label is
        // used; a missing package manager or label gives an empty string.
        if (stringId == 0) {
            if (context.getPackageManager() == null) {
                return "";
            }

            CharSequence seq = context.getPackageManager().getApplicationLabel(applicationInfo);

            return seq != null ? seq : "";
        }
        try {
            // A resource id that cannot be resolved gives an empty string instead of throwing.
            return context.getString(stringId);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }
}
