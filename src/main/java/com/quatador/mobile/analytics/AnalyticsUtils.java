package com.quatador.mobile.analytics;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.IntRange;

import com.yahoo.uda.yi13n.ClickInfo;
import com.yahoo.uda.yi13n.PageParams;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.annotation.Nullable;

/**
 * Static helpers shared by the analytics classes. Every method here returns null for null input
 * rather than throwing, except where noted.
 */
class AnalyticsUtils {

    /**
     * Reads this process's name from /proc/<pid>/cmdline. Returns null only if the file cannot be
     * opened; a read error partway through returns the characters read so far.
     */
    static String getProcessName() {
        StringBuilder processName = null;
        BufferedReader reader = null;
        try {
            // ISO-8859-1 maps every byte to exactly one char, so no byte is dropped or merged
            // while reading.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
            int achar;
            processName = new StringBuilder();
            // Stops at the first NUL byte, which ends the name in cmdline, or at end of file (-1).
            // The arguments after the name are never read.
            while ((achar = reader.read()) > 0) {
                processName.append((char) achar);
            }
        } catch (IOException e) {
            // whatever was read before the failure is still returned
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ignored) {
            }
        }
        return processName != null ? processName.toString() : null;
    }

    static boolean isHoneycombOrNewer() {
        return getSdkVersion() >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * A null map gives null, not an empty PageParams. An empty map gives an empty one.
     */
    static PageParams toPageParams(Map<String, Object> extraData) {
        PageParams pageParams = null;
        if (extraData != null) {
            pageParams = new PageParams();
            for (Map.Entry<String, Object> entry : extraData.entrySet()) {
                pageParams.addPair(entry.getKey(), entry.getValue());
            }
        }
        return pageParams;
    }

    static Map<String, String> stringifyValues(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        Map<String, String> stringifiedMap = new HashMap<String, String>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            // The explicit null branch keeps null values as null, since String.valueOf on a null
            // Object would store the text "null".
            if (e.getValue() != null) {
                stringifiedMap.put(e.getKey(), String.valueOf(e.getValue()));
            } else {
                stringifiedMap.put(e.getKey(), null);
            }
        }
        return stringifiedMap;
    }

    /**
     * Same rule as toPageParams: a null map gives null and an empty map gives an empty ClickInfo.
     */
    static ClickInfo toClickInfo(Map<String, Object> extraData) {
        ClickInfo clickInfo = null;
        if (extraData != null) {
            clickInfo = new ClickInfo();
            for (Map.Entry<String, Object> entry : extraData.entrySet()) {
                clickInfo.addPair(entry.getKey(), entry.getValue());
            }
        }
        return clickInfo;
    }

    static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Handles an incorrect-usage error for the given environment.
     *
     * @param e   the error
     * @param env the current environment
     */
    static void logError(RuntimeException e, YSNSnoopy.YSNEnvironment env) {
        if (env == YSNSnoopy.YSNEnvironment.DEVELOPMENT) {
            e.getMessage();
        } else {
            e.getMessage();
        }
    }

    private static Uri getReferrerFromIntent(final Activity activity) {
        final Intent intent = activity.getIntent();

        // The Uri extra wins over the name extra when both are present.
        final Uri referrer = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
        if (referrer != null) {
            return referrer;
        }

        final String referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
        if (referrerName != null) {
            return Uri.parse(referrerName);
        }
        return null;
    }

    /**
     * activity must be non-null. A null intent yields null on every API level.
     */
    static Uri getReferrer(final Activity activity) {
        if (activity.getIntent() == null) {
            return null;
        }
        // Activity.getReferrer exists from API 22. Older devices fall back to the extras set on
        // the launching intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return activity.getReferrer();
        } else {
            return getReferrerFromIntent(activity);
        }
    }

    /**
     * Intended to provide a way to sort a Map and trim the number of entries if the number of entries exceeds some
     * limit.
     *
     * @param map   The Map that needs to be limited
     * @param order An ordered list of Map keys reflecting priority (Note: the highest priority items need to occur
     *              near the beginning of the list). Any keys in the map that are not in this list will be placed
     *              after all keys in this list.
     * @param limit the maximum number of entries to keep
     * @return the given map if it is within the limit, otherwise a new map with the highest priority entries
     */

    static Map<String, String> limitSortedMap(Map<String, String> map, @Nullable final List<String> order, @IntRange(from=1) int limit) {
        // Within the limit the caller's own map is returned, not a copy, so later changes to it
        // show through.
        if (map.size() <= limit) {
            return map;
        }

        Map<String, String> out = new HashMap<>();
        // Keys in order sort by their index. Keys not in order get Integer.MAX_VALUE, so they sort
        // after all listed keys. Ties, including two unlisted keys, fall back to String.compareTo,
        // so only equal keys compare as 0 and the TreeMap drops none. Example: keys {d, a, c, b},
        // order [c, a], limit 3 keeps c, a and b.
        final Comparator<String> comp = new Comparator<String>() {
            @Override
            public int compare(String key1, String key2) {
             if (order!=null) {
                 int i = order.indexOf(key1);
                 int j = order.indexOf(key2);
                 if (i < 0) {
                     i = Integer.MAX_VALUE;
                 }
                 if (j < 0) {
                     j = Integer.MAX_VALUE;
                 }
                 if (i>j) {
                     return 1;
                 }
                 if (i<j) {
                     return -1;
                 }
             }
             // compareTo throws on a null key, so maps with null keys cannot be limited here.
             return(key1.compareTo(key2));
            }
        };

        SortedMap<String, String> sorted = new TreeMap<>(comp);
        sorted.putAll(map);
        // The result is a HashMap, so priority decides only which entries survive, not the
        // iteration order of the returned map.
        for (Map.Entry<String,String> e : sorted.entrySet()) {
            out.put(e.getKey(),e.getValue());
            limit--;
            // Because the check follows the put, a limit of 0 or less still keeps one entry.
            if (limit<=0)
                break;
        }
        return(out);
    }

}
