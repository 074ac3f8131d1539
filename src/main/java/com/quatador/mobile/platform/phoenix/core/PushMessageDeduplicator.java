/*
 * Remembers recent push message ids and notification ids so that a repeated delivery can be
 * detected. When the single instance is created, it loads two insertion-ordered sets, one per id
 * kind, from a private preferences file. isDuplicate checks the sets, and recordMessage adds to
 * them, rewriting the changed set to preferences after each addition. Each set keeps at most 25
 * ids by dropping the oldest.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prevents processing duplicated messages by keeping a set of previously seen unique IDs.
 */
class PushMessageDeduplicator {
    private static PushMessageDeduplicator instance;
    private SharedPreferences prefs;
    /**
     * Only slots 0 and 1 are used, and loadFromPrefs fills both before any other method reads
     * them.
     */
    private Set<String>[] idSets;

    private PushMessageDeduplicator(@NonNull Context context) {
        this.prefs = context.getSharedPreferences("phoenixsdk_push_message_dedup", Context.MODE_PRIVATE);
        //idx 0 holds message ids, idx 1 holds notification ids
        this.idSets = new Set[2];
        loadFromPrefs();
    }

    /**
     * Synchronized so that concurrent first calls create one instance; the context of the first
     * call is the one used to open preferences.
     */
    static synchronized PushMessageDeduplicator getInstance(@NonNull Context context) {
        if (instance == null) {
            instance =  new PushMessageDeduplicator(context);
        }

        return instance;
    }

    /**
     * A payload is a duplicate when its message id or its notification id is already stored.
     * Missing or empty ids never match, and a payload without meta is not a duplicate.
     */
    boolean isDuplicate(@NonNull JSONObject payload) {
        if (payload != null) {
            JSONObject meta = payload.optJSONObject("meta");
            if (meta != null) {
                String unique_message_id = meta.optString("message_id");
                String notification_id = meta.optString("notification_id");

                if (containsId(0, unique_message_id) || containsId(1, notification_id)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean containsId(int idx, @NonNull String uniqueId) {
        return !uniqueId.isEmpty() && getIdSet(idx).contains(uniqueId);
    }

    void recordMessage(@NonNull JSONObject payload) {
        JSONObject meta = payload.optJSONObject("meta");
        if (meta != null) {
            String unique_message_id = meta.optString("message_id");
            if (!unique_message_id.isEmpty()) {
                // The notification id is only stored when there is no message id
                addId(0, unique_message_id);
            } else {
                String notification_id = meta.optString("notification_id");
                if (!notification_id.isEmpty()) {
                    addId(1, notification_id);
                }
            }
        }
    }

    private String prefsKey(int idx) {
        return "accountsdk_push_message_unique_id_list_" + idx;
    }

    private static final String TAG = "com.quatador.mobile.platform.phoenix.core.i4";

    /**
     * An id already present returns without change, so its place in the eviction order stays where
     * it was first recorded. With 25 ids stored, a new id evicts the first one inserted, so the
     * set stays at 25. The set is then written back with apply, which persists asynchronously.
     */
    private void addId(int idx, String uniqueId) {
        Set<String> uniqueIds = getIdSet(idx);
        if (uniqueIds.contains(uniqueId)) {
            return;
        }

        if (uniqueIds.size() == 25) {
            Iterator<String> it = uniqueIds.iterator();
            if (it.hasNext()) {
                // Element at index 0 is the oldest value inserted
                it.next();
                it.remove();
            }
        }

        uniqueIds.add(uniqueId);
        prefs.edit().putString(prefsKey(idx),
                uniqueIdsToJsonArray(uniqueIds).toString()).apply();
    }

    private Set<String> getIdSet(int idx) {
        return idSets[idx];
    }

    /**
     * A missing key starts an empty set, and a stored value that is not a JSON array is logged and
     * also replaced by an empty set. The 25 passed to LinkedHashSet is only an initial capacity;
     * addId enforces the limit.
     */
    private void loadFromPrefs() {
        for (int idx : new int[]{0, 1}) {
            // Load the unique IDs saved to SharedPreferences, if any
            if (!prefs.contains(prefsKey(idx))) {
                idSets[idx] = new LinkedHashSet<>(25);
            } else {
                try {
                    JSONArray savedUniqueIds = new JSONArray(
                            prefs.getString(prefsKey(idx), "[]"));
                    idSets[idx] = uniqueIdsFromJsonArray(savedUniqueIds);
                } catch (JSONException | ClassCastException e) {
                    PhoenixUtils.PhoenixLogger.logInfo(TAG, android.util.Log.getStackTraceString(e));
                    idSets[idx] = new LinkedHashSet<>(25);
                }

            }
        }
    }

    /**
     * Iteration follows insertion order, so the stored array lists ids oldest first, and reloading
     * it keeps the eviction order.
     */
    private static JSONArray uniqueIdsToJsonArray(@NonNull Set<String> uniqueIds) {
        JSONArray ret = new JSONArray();
        for (String uniqueId: uniqueIds) {
            ret.put(uniqueId);
        }
        return ret;
    }

    private static LinkedHashSet<String> uniqueIdsFromJsonArray(@NonNull JSONArray jsonArray) {
        LinkedHashSet<String> ret = new LinkedHashSet<>(25);
        for (int i = 0; i < jsonArray.length(); ++i) {
            ret.add(jsonArray.optString(i));
        }
        return ret;
    }
}
