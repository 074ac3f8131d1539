/*
 * Key-value container for one link view, accepted only when the map carries both "slk" and "sec".
 */
package com.yahoo.uda.yi13n.internal;

import com.yahoo.uda.yi13n.impl.Logger;

import java.util.Map;

public class LinkView extends KeyValueContainer {
    public final static String TAG = "LinkView";
    /**
     * An invalid map is logged and leaves the container empty instead of throwing. Valid entries
     * go through addPair, so keys that fail Utils.isValidULTKey, empty values and "outcm" are
     * dropped. A null map throws NullPointerException in isValidLinkView.
     */
    public LinkView(Map<String, String> keyValuePairs) {
        if (!LinkView.isValidLinkView(keyValuePairs)) {
            Logger.e(TAG, "Invalid linkview. Linkview must contain \"sec\" and \"slk\" keys.");
            return;
        }

        for (Map.Entry<String, String> entry : keyValuePairs.entrySet()) {
            addPair(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Checks presence only, so a key mapped to an empty string still counts.
     */
    public static boolean isValidLinkView(Map<String, String> keyValuePairs) {
        return (keyValuePairs.get("slk") != null) && (keyValuePairs.get("sec") != null);
    }
}
