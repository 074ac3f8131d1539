/*
 * Keeps configuration bookkeeping for one app context. In memory it holds which property keys were
 * read or fell back to defaults, debug and experimentation switches, a fetch interval kept between
 * five minutes and one hour, and a single pending retry timer. Two values are persisted in the
 * "yconfig_meta" shared preferences file: the recorded app versionCode and the time of the last
 * successful fetch. Property sets store keys as strings and rebuild PropertyKey objects on read,
 * so PropertyKey.parse must accept what PropertyKey.toString produces. clearAll empties both sets,
 * cancels any retry and removes both persisted values, leaving the flags, interval and current
 * version untouched.
 */
package com.yahoo.android.yconfig.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ConfigMeta {

    /**
     * Read once in the constructor from the installed package's versionCode.
     */
    private int appVersion = 0;
    private final Context context;
    private boolean debug;

    private boolean experimentationEnabled = true;
    private long fetchInterval;
    private final SharedPreferences preferences;
    /**
     * Monitor guarding timer so that scheduling and cancelling a retry do not interleave.
     */
    private Object retryLock = new Object();
    private Timer timer;

    /**
     * Keys are held as PropertyKey.toString() strings, and each set also serves as its own lock.
     */
    private Set<String> defaultedProperties = new HashSet<>();
    private Set<String> readProperties = new HashSet<>();


    public ConfigMeta(Context context) {


        fetchInterval = 3600000; // 1 hour
        this.context = context;
        // MODE_MULTI_PROCESS exists only from API 11, so older devices open the same file with
        // MODE_PRIVATE alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // Honeycomb+/API 11+
            preferences = context.getSharedPreferences("yconfig_meta",
                Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        } else {
            preferences = context.getSharedPreferences("yconfig_meta", Context.MODE_PRIVATE);
        }

        try {
            appVersion = this.context.getPackageManager()
                .getPackageInfo(this.context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // app version stays 0
        }

    }

    /**
     * Records the key once, so a repeated add leaves the set unchanged; locking on the set lets
     * several threads report keys at the same time.
     */
    public void addDefaultedProperty(PropertyKey pk) {
        synchronized (defaultedProperties) {
            if (defaultedProperties.contains(pk.toString())) {
                return;
            }
            defaultedProperties.add(pk.toString());
        }
    }

    public void addReadProperty(PropertyKey pk) {
        synchronized (readProperties) {
            if (readProperties.contains(pk.toString())) {
                return;
            }
            readProperties.add(pk.toString());
        }
    }

    public void clearAll() {
        clearDefaultedProperties();
        clearReadProperties();
        clearRetry();
        clearRecordedAppVersion();
        clearTimeOfLastSuccessfulFetch();
    }

    public void clearDefaultedProperties() {
        synchronized (defaultedProperties) {
            defaultedProperties.clear();
        }
    }

    public void clearReadProperties() {
        synchronized (readProperties) {
            readProperties.clear();
        }
    }

    public void clearRecordedAppVersion() {
        if (preferences != null) {
            preferences.edit().remove("appVersion").apply();
        }
    }

    /**
     * Cancels the pending timer and drops it, so the next recordRetry starts with a fresh Timer;
     * when no retry is pending, this does nothing.
     */
    public void clearRetry() {
        synchronized (retryLock) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    public void clearTimeOfLastSuccessfulFetch() {
        if (preferences != null) {
            preferences.edit().remove("lastFetch").apply();
        }
    }

    public int getCurrentAppVersion() {
        return appVersion;
    }

    /**
     * Builds a new set of parsed keys while holding the lock, so callers can iterate the result
     * without racing later adds.
     */
    public Set<PropertyKey> getDefaultedProperties() {
        Set<PropertyKey> result = new HashSet<>();
        synchronized (defaultedProperties) {
            for (String str : defaultedProperties) {
                result.add(PropertyKey.parse(str));
            }
            return result;
        }
    }

    public long getFetchInterval() {
        return fetchInterval;
    }

    public Set<PropertyKey> getReadProperties() {
        Set<PropertyKey> result = new HashSet<>();
        synchronized (readProperties) {
            for (String str : readProperties) {
                result.add(PropertyKey.parse(str));
            }
            return result;
        }
    }

    /**
     * Returns the versionCode last saved by recordCurrentAppVersion, or 0 when nothing was saved
     * or no preferences are available; a value that differs from getCurrentAppVersion came from
     * another build.
     */
    public int getRecordedAppVersion() {
        if (preferences != null) {
            return preferences.getInt("appVersion", 0);
        }
        return 0;
    }

    /**
     * Returns the timestamp stored by recordTimeOfLastSuccessfulFetch, or 0 when none is stored.
     */
    public long getTimeOfLastSuccessfulFetch() {
        if (preferences != null) {
            return preferences.getLong("lastFetch", 0);
        }
        return 0;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isExperimentationEnabled() {
        return experimentationEnabled;
    }

    public void recordCurrentAppVersion() {
        if (preferences != null) {
            preferences.edit().putInt("appVersion", appVersion).apply();
        }
    }

    /**
     * Creates a new named Timer and runs timerTask once after delayTime milliseconds; clearRetry
     * cancels it.
     */
    public synchronized void recordRetry(TimerTask timerTask, long delayTime) {
        synchronized (retryLock) {
            timer = new Timer("retry-scheduler");
            timer.schedule(timerTask, delayTime);
        }

    }

    public void recordTimeOfLastSuccessfulFetch(long timestamp) {
        if (preferences != null) {
            preferences.edit().putLong("lastFetch", timestamp).apply();
        }
    }

    public void setExperimentationEnabled(boolean enabled) {
        experimentationEnabled = enabled;
    }

    /**
     * Worked example: 60000 (one minute) becomes 300000, 7200000 becomes 3600000, and 600000 is
     * kept as given.
     */
    public void setFetchInterval(long fetchInterval) {
        // clamp between 5 minutes and 1 hour
        if (fetchInterval > 3600000L) {
            this.fetchInterval = 3600000L;
        } else if (fetchInterval < 300000L) {
            this.fetchInterval = 300000L;
        } else {
            this.fetchInterval = fetchInterval;
        }
    }

    public void setIsDebug(boolean debug) {
        this.debug = debug;
    }

}
