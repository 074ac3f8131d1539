/*
 * Small string helpers that join arrays and lists, and build a device identifier by hashing the
 * serial number and Android ID with SHA-1 into lowercase hex.
 */
package com.yahoo.mobile.client.android.mbox.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Formatter;
import java.util.List;

public class MboxUtils {
    /**
     * Copies a, then b after it, into a new array, so {"x"} and {"y","z"} give {"x","y","z"}. A
     * null array throws.
     */
    public static String[] arrayMerge(String[] a, String[] b) {
        String[] c = new String[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * Puts the separator only between items, so ["a","b","c"] with "," gives "a,b,c". A null or
     * empty list gives an empty string.
     */
    public static String getStringWithSeparator(List<String> list, String separator) {
        if (list != null && list.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(list.get(0));
            for (int i = 1, size = list.size(); i < size; ++i) {
                sb.append(separator);
                sb.append(list.get(i));
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    public static String getStringWithComma(List<String> list) {
        return MboxUtils.getStringWithSeparator(list, ",");
    }

    public static String getUniqueDeviceId(Context context) {
        StringBuilder deviceUniqueIdentifier = new StringBuilder();
        String serial = null;
        // The serial is used only when it is non-empty and not "unknown"; otherwise the hash rests
        // on the Android ID alone.
        if (!TextUtils.isEmpty(Build.SERIAL) && !Build.SERIAL.equals("unknown")) {
            serial = Build.SERIAL;
        }

        if (serial != null) {
            deviceUniqueIdentifier.append(serial);
        }

        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        deviceUniqueIdentifier.append(android_id);

        return toSHA1(deviceUniqueIdentifier.toString());
    }

    public static String toSHA1(String text) {
        MessageDigest messageDigest;
        // If the digest can't be made or the text can't be encoded, a warning is logged and the
        // input is returned unhashed.
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(text.getBytes("UTF-8"));
        } catch (Exception ex) {
            Log.w("MboxUtils", ex.getMessage());
            return text;
        }

        byte[] result = messageDigest.digest();
        Formatter formatter = new Formatter();
        // Each of the 20 digest bytes becomes two hex digits, and a negative byte such as -1
        // prints as "ff", giving 40 characters.
        for (byte b : result) {
            formatter.format("%02x", b);
        }

        String sha1Encoding = formatter.toString();
        formatter.close();

        return sha1Encoding;
    }

}
