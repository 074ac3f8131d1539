package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.share.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage the AuthNotification stats data.
 */

class AuthNotificationStats {
    private Context context;
    private String guid;
    private String yid;

    private JSONObject statsJson;

    /**
     * The yid is resolved before appendStats runs, because loadStats syncs from the entry keyed by
     * yid.
     */
    AuthNotificationStats(@NonNull Context context, @NonNull String guid, @NonNull StatsEntry newStatsEntry) {
        this.context = context;
        this.guid = guid;
        AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        this.yid = ((AccountSession) authManager.getAccount(guid)).getYid();
        appendStats(newStatsEntry);
    }

    static String statsKey(@NonNull String identifier) {
        return "authNotifStats_" + identifier;
    }

    /**
     * The stored list is capped at 10. With 10 entries, the oldest is dropped, 9 remain, the new
     * entry makes 10 again, and droppedStats rises by one, e.g. 0 to 1.
     */
    void appendStats(@NonNull StatsEntry newStatsEntry) {
        statsJson = loadStats();

        try {
            JSONArray statsArray;
            if (statsJson.has("stats")) {
                statsArray = statsJson.getJSONArray("stats");
                if (statsArray.length() >= 10) {
                    statsArray = keepRecentStats(statsArray);
                    // number of dropped stats
                    int droppedStats = statsJson.has("droppedStats") ? statsJson.getInt("droppedStats") : 0;
                    statsJson.put("droppedStats", ++droppedStats);
                }
            } else {
                statsArray = new JSONArray();
            }
            statsArray.put(newStatsEntry.toJson());

            statsJson.put("stats", statsArray);
        } catch (JSONException e) {
            PhoenixUtils.PhoenixLogger.logInfo("AuthNotificationAck", "Error in appendStats");
        }
    }

    /**
     * Sync the stats stored under the yid in packagePrefs into phoenixPrefs under the guid,
     * or remove the phoenixPrefs entry when packagePrefs has none.
     */
    void syncPreferences() {
        Context context = this.context;
        SharedPreferences packagePrefs = PreferenceStore.packagePrefs(context);
        SharedPreferences phoenixPrefs = PreferenceStore.phoenixPrefs(context);
        if (!packagePrefs.contains(statsKey(yid))) {
            if (phoenixPrefs.contains(statsKey(guid))) {
                phoenixPrefs.edit().remove(statsKey(guid)).apply();
            }
        } else {
            String statsString = packagePrefs.getString(statsKey(yid), "");
            if (!statsString.equals(phoenixPrefs.getString(statsKey(guid), ""))) {
                PreferenceStore.putPhoenixString(context, statsKey(guid), statsString);
            }
        }
    }

    // clean both phoenixPrefs & packagePrefs
    void clearStats() {
        removeStoredStats();
    }

    JSONObject loadStats() {
        // The sync runs first, so the read below reflects the package store.
        syncPreferences();
        String statsString = PreferenceStore.getPhoenixString(context, statsKey(guid));
        if (!Util.isEmpty(statsString)) {
            try {
                return new JSONObject(statsString);
            } catch (JSONException e) {
                PhoenixUtils.PhoenixLogger.logInfo("AuthNotificationAck", "Error parsing JSON stats");
            }
        }
        // Missing, empty or unparsable stored stats all give an empty object.
        return new JSONObject();
    }


    // Save the current stats to both phoenixPrefs & packagePrefs.
    void saveStats() {
        Context context = this.context;
        PreferenceStore.putPhoenixString(context, statsKey(guid), serializeStats());
        PreferenceStore.putPackageString(context, statsKey(yid), serializeStats());
    }


    String serializeStats() {
        return statsJson.toString();
    }

    /**
     * Keep only the statsLimit - 1 most recent stats. This is to make
     * sure when used on a set of stats, there is still room for a newly
     * available stat and the returned set will not be over the limit.
     */
    static JSONArray keepRecentStats(@NonNull JSONArray statsArray) throws JSONException {
        JSONArray recentStats = new JSONArray();
        for (int i = 0; i < 9; i++) {
            recentStats.put(statsArray.get(i + 1));
        }
        return recentStats;
    }

    void removeStoredStats() {
        PreferenceStore.phoenixPrefs(this.context).edit().remove(AuthNotificationStats.statsKey(this.guid)).apply();
        PreferenceStore.packagePrefs(this.context).edit().remove(AuthNotificationStats.statsKey(this.yid)).apply();
    }

    /**
     * This fails without effect when there is no "stats" array or it is empty, since index -1
     * throws and the exception is logged.
     */
    private void markLastStatError(@NonNull String errorString) {
        try {
            JSONArray statsArray = statsJson.getJSONArray("stats");
            JSONObject lastStat = statsArray.getJSONObject(statsArray.length() - 1);
            lastStat.put("error", errorString);
        } catch (JSONException je) {
            PhoenixUtils.PhoenixLogger.logInfo("AuthNotificationAck", "Unable to append error " + je.getLocalizedMessage());
        }
    }

    /**
     * This method will look into the error details and store the information about the failure into
     * the stats. At the end of the method, it will save the new stats.
     * @param error HttpConnectionException
     */
    void recordFailure(HttpConnectionException error) {
        // Codes 2300 and 2303 share one label, and any unlisted code becomes "network".
        String errorName;
        switch (error.getRespCode()) {
            case 2300:
                // Fall through
            case 2303:
                errorName = "no_connection";
                break;
            case 2304:
                errorName = "timeout";
                break;
            case 2200:
                errorName = "parse";
                break;
            default:
                errorName = "network"; // Catch-All label.
        }
        markLastStatError(errorName);
        // This is the only path here that persists stats, so an entry appended without a recorded
        // failure is not saved by this class.
        saveStats();
    }

    /**
     * Data class to hold an entry in the stats JSON Object.
     * Contains data about failures to acknowledge notification chain and the
     * data about notification reception
     */
    static class StatsEntry {
        private boolean hasPriority = false;
        private boolean expired, notif;
        private String network = "";
        private long timestamp;
        private int notifPriority;

        StatsEntry setNetwork(String value) {
            network = value;
            return this;
        }

        StatsEntry setNotif(boolean value) {
            this.notif = value;
            return this;
        }

        StatsEntry setExpired(boolean value) {
            this.expired = value;
            return this;
        }

        StatsEntry setTimestamp(long value) {
            timestamp = value;
            return this;
        }

        StatsEntry setNotifPriority(int value) {
            notifPriority = value;
            hasPriority = true;
            return this;
        }

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("expired", expired);
            json.put("notif", notif);
            json.put("network", network);
            json.put("ts", timestamp);

            // The priority is written only on Android O or later and only after setNotifPriority.
            // An explicit priority of 0 is still written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasPriority) {
                json.put("notif_priority", notifPriority);
            }
            return json;
        }
    }
}
