package com.yahoo.android.yconfig;

import android.content.Context;

import com.yahoo.android.yconfig.internal.ExperimentsDataStore;
import com.yahoo.android.yconfig.internal.PropertyKey;
import com.yahoo.android.yconfig.internal.SnapShots;
import com.yahoo.android.yconfig.internal.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the main class of yConfig. This class provides you access to your configuration parameters.
 */
public class Config {

    /**
     * Predefined constants for YConfig data fetching and backup recovery.
     */
    public static enum CachePolicy {
        UseLocalCache,
        UseLocalCacheNoDisqualification,
        IgnoreLocalCache
    }

    /**
     * Every lookup builds its PropertyKey from this domain, so the same key in different domains
     * resolves separately.
     */
    private final String domain;

    /**
     * The original snapshot backs the plain getters, and the latest snapshot backs the getLatest*
     * getters. Either snapshot may be null, and the getters then fall back to defaults.
     */
    private final SnapShots snapshots;

    private Context context;

    /**
     * For internal use.
     */
    public Config(Context context, String domain, SnapShots snapshots) {
        // This passes a null internal argument, which the four-argument constructor does not
        // store.
        this(context, domain, null, snapshots);
    }

    /**
     * The resource-id overloads use the full resource name as the key, in the form
     * "package:type/entry". An unknown id makes Resources throw NotFoundException. context must be
     * non-null here.
     */
    private String getResourceName(int keyResourceID) {
        return context.getResources().getResourceName(keyResourceID);
    }

    /**
     * Getter method to retrieve boolean values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.mybooleanvalue")
     * @param defaultValue If there's no value for the given key, the given default value will be returned (i.e. true).
     * @return The value associated with 'key' or 'defaultValue' if no valid value exists.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        // A key that is missing from the original snapshot, and a missing snapshot, both give
        // defaultValue.
        PropertyKey propKey = new PropertyKey(domain, key);
        if (snapshots.getOriginalSnapshot() != null) {
            Boolean value = snapshots.getOriginalSnapshot().getBoolean(propKey);
            if (value == null)
                return defaultValue;
            else
                return value;
        } else {
            return defaultValue;
        }
    }

    /**
     * For internal use.
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Getter method to retrieve double values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.mydoublevalue")
     * @param defaultValue If there's no value for the given key, the given default value will be returned (i.e. 1.2).
     * @return The value associated with 'key' or 'defaultValue' if no valid value exists in the configuration domain.
     */
    public double getDouble(String key, double defaultValue) {
        // A null value from the store, or a missing original snapshot, gives defaultValue.
        PropertyKey propKey = new PropertyKey(domain, key);
        if (snapshots.getOriginalSnapshot() != null) {
            Double value = snapshots.getOriginalSnapshot().getDouble(propKey);
            if (value == null)
                return defaultValue;
            else
                return value;
        } else {
            return defaultValue;
        }
    }

    /**
     * Getter method to retrieve float values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.myfloatvalue")
     * @param defaultValue If there's no value for the given key, the given default value will be returned (i.e. 1.1)
     * @return The value associated with 'key' or defaultValue if no valid value exists in the configuration domain.
     * @throws NumberFormatException If the value is not a valid float
     */
    public float getFloat(String key, float defaultValue) throws NumberFormatException {
        // A null value from the store, or a missing original snapshot, gives defaultValue. This
        // method itself adds no parsing.
        PropertyKey propKey = new PropertyKey(domain, key);
        if (snapshots.getOriginalSnapshot() != null) {
            Float value = snapshots.getOriginalSnapshot().getFloat(propKey);
            if (value == null)
                return defaultValue;
            else
                return value;
        } else {
            return defaultValue;
        }
    }

    /**
     * Getter method to retrieve integer values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.myintvalue")
     * @param defaultValue If there's no value for the given key, the given default value will be returned (i.e. 10)
     * @return The value associated with 'key' or defaultValue if no valid value exists in the configuration domain.
     * @throws NumberFormatException If the value is not a valid integer
     */
    public int getInt(String key, int defaultValue) throws NumberFormatException {
        // A null value from the store, or a missing original snapshot, gives defaultValue.
        PropertyKey propKey = new PropertyKey(domain, key);
        if (snapshots.getOriginalSnapshot() != null) {
            Integer value = snapshots.getOriginalSnapshot().getInt(propKey);
            if (value == null)
                return defaultValue;
            else
                return value;
        } else {
            return defaultValue;
        }
    }

    /**
     * Getter method to retrieve JSONArray values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.myjsonarray")
     * @return The JSONArray value associated with 'key' or null if no valid value exists in the configuration domain.
     */
    public JSONArray getJSONArray(String key) {
        // There is no default parameter. Both a missing key and a missing original snapshot give
        // null.
        PropertyKey propKey = new PropertyKey(domain, key);
        if (snapshots.getOriginalSnapshot() != null) {
            JSONArray value = snapshots.getOriginalSnapshot().getJSONArray(propKey);
            if (value == null)
                return null;
            else
                return value;
        } else {
            return null;
        }
    }

    /**
     * Getter method to retrieve JSONObject values matching a key in the configuration domain. The snapshot for this method is obtained
     * from the originally downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.myjsonobject")
     * @return The JSONObject value associated with 'key' or null if no valid value exists in the configuration domain.
     */
    public JSONObject getJSONObject(String key) {
        // There is no default parameter. Both a missing key and a missing original snapshot give
        // null.
        PropertyKey propKey = new PropertyKey(domain, key);
        if (snapshots.getOriginalSnapshot() != null) {
            JSONObject value = snapshots.getOriginalSnapshot().getJSONObject(propKey);
            if (value == null)
                return null;
            else
                return value;
        } else {
            return null;
        }
    }

    /**
     * Getter method to retrieve boolean values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the latest downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.mybooleanvalue")
     * @return The value associated with 'key' or false if no valid value exists in the configuration domain.
     */
    public boolean getLatestBoolean(String key) {
        // Calls without a default use false.
        return getLatestBoolean(key, false);
    }

    /**
     * Getter method to retrieve boolean values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the latest downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.mybooleanvalue")
     * @param defaultValue If there's no value for the given key, the given default value will be returned (i.e. true)
     * @return The value associated with 'key' or defaultValue if no valid value exists in the configuration domain.
     */
    public boolean getLatestBoolean(String key, boolean defaultValue) {
        // The lookup has three levels: the latest snapshot, then the original snapshot through
        // getBoolean, then defaultValue. For example, if latest lacks the key and original holds
        // true, the result is true. If both lack it, the result is defaultValue.
        ExperimentsDataStore latestSnapShot = snapshots.getLatestSnapshot();
        PropertyKey propKey = new PropertyKey(domain, key);
        if (latestSnapShot != null) {
            Boolean value = latestSnapShot.getBoolean(propKey);
            if (value == null)
                return getBoolean(key, defaultValue);
            else
                return value;
        } else {
            return getBoolean(key, defaultValue);
        }
    }

    /**
     * Getter method to retrieve double values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the latest downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.mydoublevalue")
     * @return The value associated with 'key' or 0 if no valid value exists in the configuration domain.
     */
    public double getLatestDouble(String key) {
        // Calls without a default use 0.0.
        return getLatestDouble(key, 0.0);
    }

    /**
     * Getter method to retrieve double values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the latest downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.mydoublevalue")
     * @param defaultValue If there's no value for the given key, the given default value will be returned (i.e. 1.2)
     * @return The value associated with 'key' or defaultValue if no valid value exists in the configuration domain.
     */
    public double getLatestDouble(String key, double defaultValue) {
        // A key is checked in the latest snapshot first and then in the original snapshot through
        // getDouble, falling back to defaultValue.
        ExperimentsDataStore latestSnapShot = snapshots.getLatestSnapshot();
        PropertyKey propKey = new PropertyKey(domain, key);
        if (latestSnapShot != null) {
            Double value = latestSnapShot.getDouble(propKey);
            if (value == null)
                return getDouble(key, defaultValue);
            else
                return value;
        } else {
            return getDouble(key, defaultValue);
        }
    }

    /**
     * Getter method to retrieve float values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the latest downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.myfloatvalue")
     * @return The value associated with 'key' or 0 if no valid value exists in the configuration domain.
     * @throws NumberFormatException If the value is not a valid float.
     */
    public float getLatestFloat(String key) {
        // Calls without a default use 0.0f.
        return getLatestFloat(key, 0.0f);
    }

    /**
     * Getter method to retrieve float values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the latest downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.myfloatvalue")
     * @param defaultValue If there's no value for the given key, the given default value will be returned (i.e. 1.1)
     * @return The value associated with 'key' or defaultValue if no valid value exists in the configuration domain.
     * @throws NumberFormatException If the value is not a valid float.
     */
    public float getLatestFloat(String key, float defaultValue) {
        // A key is checked in the latest snapshot first and then in the original snapshot through
        // getFloat, falling back to defaultValue.
        ExperimentsDataStore latestSnapShot = snapshots.getLatestSnapshot();
        PropertyKey propKey = new PropertyKey(domain, key);
        if (latestSnapShot != null) {
            Float value = latestSnapShot.getFloat(propKey);
            if (value == null)
                return getFloat(key, defaultValue);
            else
                return value;
        } else {
            return getFloat(key, defaultValue);
        }
    }

    /**
     * Getter method to retrieve integer values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the latest downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.myintvalue")
     * @return The value associated with 'key' or 0 if no valid value exists in the configuration domain.
     * @throws NumberFormatException If the value is not a valid integer
     */
    public int getLatestInt(String key) {
        // Calls without a default use 0.
        return getLatestInt(key, 0);
    }

    /**
     * Getter method to retrieve integer values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the latest downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.myintvalue")
     * @param defaultValue If there's no value for the given key, the given default value will be returned (i.e. 10).
     * @return The value associated with 'key' or defaultValue if no valid value exists in the configuration domain.
     * @throws NumberFormatException If the value is not a valid integer
     */
    public int getLatestInt(String key, int defaultValue) {
        // A key is checked in the latest snapshot first and then in the original snapshot through
        // getInt, falling back to defaultValue.
        ExperimentsDataStore latestSnapShot = snapshots.getLatestSnapshot();
        PropertyKey propKey = new PropertyKey(domain, key);
        if (latestSnapShot != null) {
            Integer value = latestSnapShot.getInt(propKey);
            if (value == null)
                return getInt(key, defaultValue);
            else
                return value;
        } else {
            return getInt(key, defaultValue);
        }
    }

    /**
     * Getter method to retrieve JSONArray values matching a key in the configuration domain. The snapshot for this method is obtained
     * from the latest downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.myjsonarray")
     * @return The JSONArray value associated with 'key' or null if no valid value exists in the configuration domain.
     */
    public JSONArray getLatestJSONArray(String key) {
        // A key is checked in the latest snapshot first and then in the original snapshot through
        // getJSONArray. The result is null if neither has it.
        ExperimentsDataStore latestSnapShot = snapshots.getLatestSnapshot();
        PropertyKey propKey = new PropertyKey(domain, key);
        if (latestSnapShot != null) {
            JSONArray value = latestSnapShot.getJSONArray(propKey);
            if (value == null)
                return getJSONArray(key);
            else
                return value;
        } else {
            return getJSONArray(key);
        }
    }

    /**
     * Getter method to retrieve JSONObject values matching a key in the configuration domain. The snapshot for this method is obtained
     * from the latest downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.myjsonobject")
     * @return The JSONObject value associated with 'key' or null if no valid value exists in the configuration domain.
     */
    public JSONObject getLatestJSONObject(String key) {
        // A key is checked in the latest snapshot first and then in the original snapshot through
        // getJSONObject. The result is null if neither has it.
        ExperimentsDataStore latestSnapShot = snapshots.getLatestSnapshot();
        PropertyKey propKey = new PropertyKey(domain, key);
        if (latestSnapShot != null) {
            JSONObject value = latestSnapShot.getJSONObject(propKey);
            if (value == null)
                return getJSONObject(key);
            else
                return value;
        } else {
            return getJSONObject(key);
        }
    }

    /**
     * Getter method to retrieve long values matching a key in the configuration domain. The snapshot for this method is obtained from the
     * latest downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.mylongvalue")
     * @return The value associated with 'key' or 0 if no valid value exists in the configuration domain.
     * @throws NumberFormatException If the value is not a valid long.
     */
    public long getLatestLong(String key) {
        // Calls without a default use 0.
        return getLatestLong(key, 0);
    }

    /**
     * Getter method to retrieve long values matching a key in the configuration domain. The snapshot for this method is obtained from the
     * latest downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.mylongvalue")
     * @param defaultValue If there's no value for the given key, the given default value will be returned (i.e. 10).
     * @return The value associated with 'key' or defaultValue if no valid value exists in the configuration domain.
     * @throws NumberFormatException If the value is not a valid long.
     */
    public long getLatestLong(String key, long defaultValue) {
        // A key is checked in the latest snapshot first and then in the original snapshot through
        // getLong, falling back to defaultValue.
        ExperimentsDataStore latestSnapShot = snapshots.getLatestSnapshot();
        PropertyKey propKey = new PropertyKey(domain, key);
        if (latestSnapShot != null) {
            Long value = latestSnapShot.getLong(propKey);
            if (value == null)
                return getLong(key, defaultValue);
            else
                return value;
        } else {
            return getLong(key, defaultValue);
        }
    }

    /**
     * Getter method to retrieve String values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the latest downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.mystringvalue")
     * @return The value associated with 'key' or null if no valid value exists in the configuration domain.
     */
    public String getLatestString(String key) {
        // Calls without a default use null, so the caller must handle a null result.
        return getLatestString(key, null);
    }

    /**
     * Getter method to retrieve String values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the latest downloaded config, falling back to the originally downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.mystringvalue")
     * @param defaultValue If there's no value for the given key, the given default value will be returned.
     * @return The value associated with 'key' or defaultValue if no non-empty value exists in the configuration domain.
     */
    public String getLatestString(String key, String defaultValue) {
        // Unlike the typed getters, this one reads the raw value and treats a Utils.isEmpty value
        // as missing. An empty value in latest falls through to the original snapshot, and an
        // empty value there gives defaultValue.
        ExperimentsDataStore latestSnapShot = snapshots.getLatestSnapshot();
        PropertyKey propKey = new PropertyKey(domain, key);
        if (latestSnapShot != null) {
            String val = latestSnapShot.getValue(propKey);
            if (Utils.isEmpty(val))
                return getString(key, defaultValue);
            return val;
        } else {
            return getString(key, defaultValue);
        }
    }

    /**
     * Getter method to retrieve long values matching a key in the configuration domain. The snapshot for this method is obtained from the
     * originally downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.mylongvalue")
     * @param defaultValue If there's no value for the given key, the given default value will be returned (i.e. 10).
     * @return The value associated with 'key' or defaultValue if no valid value exists in the configuration domain.
     * @throws NumberFormatException If the value is not a valid long.
     */
    public long getLong(String key, long defaultValue) {
        // A null value from the store, or a missing original snapshot, gives defaultValue.
        PropertyKey propKey = new PropertyKey(domain, key);
        if (snapshots.getOriginalSnapshot() != null) {
            Long value = snapshots.getOriginalSnapshot().getLong(propKey);
            if (value == null)
                return defaultValue;
            else
                return value;
        } else {
            return defaultValue;
        }
    }

    /**
     * Getter method to retrieve boolean values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.mybooleanvalue")
     * @return The value associated with 'key' or false if no valid value exists in the configuration domain.
     */
    public boolean getBoolean(String key) {
        // Calls without a default use false.
        return getBoolean(key, false);
    }

    /**
     * Getter method to retrieve double values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.mydoublevalue")
     * @return The value associated with 'key' or 0 if no valid value exists in the configuration domain.
     */
    public double getDouble(String key) {
        // Calls without a default use 0.0.
        return getDouble(key, 0.0);
    }

    /**
     * Getter method to retrieve float values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.myfloatvalue")
     * @return The value associated with 'key' or 0 if no valid value exists in the configuration domain.
     * @throws NumberFormatException If the value is not a valid float
     */
    public float getFloat(String key) {
        // Calls without a default use 0.0f.
        return getFloat(key, 0.0f);
    }

    /**
     * Getter method to retrieve integer values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.myintvalue")
     * @return The value associated with 'key' or 0 if no valid value exists in the configuration domain.
     * @throws NumberFormatException If the value is not a valid integer
     */
    public int getInt(String key) throws NumberFormatException {
        // Calls without a default use 0.
        return getInt(key, 0);
    }

    /**
     * Getter method to retrieve long values matching a key in the configuration domain. The snapshot for this method is obtained from the
     * originally downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.mylongvalue")
     * @return The value associated with 'key' or 0 if no valid value exists in the configuration domain.
     * @throws NumberFormatException If the value is not a valid long.
     */
    public long getLong(String key) {
        // Calls without a default use 0.
        return getLong(key, (long) 0);
    }

    /**
     * Getter method to retrieve String values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.mystringvalue")
     * @return The value associated with 'key' or null if no valid value exists in the configuration domain.
     */
    public String getString(String key) {
        // Calls without a default use null.
        return getString(key, (String) null);
    }

    /**
     * Getter method to retrieve String values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param key The name of the value to retrieve (i.e. "mysection.mystringvalue")
     * @param defaultValue If there's no value for the given key, the given default value will be returned (i.e. "Hello").
     * @return The value associated with 'key' or defaultValue if no valid value exists in the configuration domain.
     */
    public String getString(String key, String defaultValue) {
        // An empty stored value counts as missing, so "" is never returned from the snapshot. Only
        // a caller-supplied "" default can come back as "".
        PropertyKey propKey = new PropertyKey(domain, key);
        if (snapshots.getOriginalSnapshot() != null) {
            String val = snapshots.getOriginalSnapshot().getValue(propKey);
            if (Utils.isEmpty(val))
                return defaultValue;
            return val;
        } else {
            return defaultValue;
        }
    }

    /**
     * For internal use.
     */
    public Config(Context context, String domain, Object internal, SnapShots snapshots) {
        // context is used only to turn resource ids into key names.
        this.context = context;
        this.domain = domain;
        this.snapshots = snapshots;
    }

    /**
     * Getter method to retrieve boolean values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param keyResourceID The resource whose name is used as the key of the value to retrieve
     * @param defaultValue If there's no value for the given key, the given default value will be returned (i.e. true).
     * @return The value associated with 'key' or defaultValue if no valid value exists in the configuration domain.
     */
    public boolean getBoolean(int keyResourceID, boolean defaultValue) {
        // The resource-id overloads resolve the name and then read only the original snapshot. No
        // getLatest* variants take a resource id.
        return getBoolean(getResourceName(keyResourceID), defaultValue);
    }

    /**
     * Getter method to retrieve double values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param keyResourceID The resource whose name is used as the key of the value to retrieve
     * @param defaultValue If there's no value for the given key, the given default value will be returned (i.e. 1.1).
     * @return The value associated with 'key' or defaultValue if no valid value exists in the configuration domain.
     */
    public double getDouble(int keyResourceID, double defaultValue) {
        // The resource name is resolved first, then read from the original snapshot only.
        return getDouble(getResourceName(keyResourceID), defaultValue);
    }

    /**
     * Getter method to retrieve float values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param keyResourceID The resource whose name is used as the key of the value to retrieve
     * @param defaultValue If there's no value for the given key, the given default value will be returned (i.e. 1.1).
     * @return The value associated with 'key' or defaultValue if no valid value exists in the configuration domain.
     * @throws NumberFormatException If the value is not a valid float
     */
    public float getFloat(int keyResourceID, float defaultValue) throws NumberFormatException {
        // The resource name is resolved first, then read from the original snapshot only.
        return getFloat(getResourceName(keyResourceID), defaultValue);
    }

    /**
     * Getter method to retrieve integer values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param keyResourceID The resource whose name is used as the key of the value to retrieve
     * @param defaultValue If there's no value for the given key, the given default value will be returned (i.e. 10).
     * @return The value associated with 'key' or defaultValue if no valid value exists in the configuration domain.
     * @throws NumberFormatException If the value is not a valid integer
     */
    public int getInt(int keyResourceID, int defaultValue) throws NumberFormatException {
        // The resource name is resolved first, then read from the original snapshot only.
        return getInt(getResourceName(keyResourceID), defaultValue);
    }

    /**
     * Getter method to retrieve long values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param keyResourceID The resource whose name is used as the key of the value to retrieve
     * @param defaultValue If there's no value for the given key, the given default value will be returned (i.e. 10).
     * @return The value associated with 'key' or defaultValue if no valid value exists in the configuration domain.
     * @throws NumberFormatException If the value is not a valid long.
     */
    public long getLong(int keyResourceID, long defaultValue) {
        // The resource name is resolved first, then read from the original snapshot only.
        return getLong(getResourceName(keyResourceID), defaultValue);
    }

    /**
     * Getter method to retrieve String values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param keyResourceID The resource whose name is used as the key of the value to retrieve
     * @param defaultValue If there's no value for the given key, the given default value will be returned (i.e. "Hello")
     * @return The value associated with 'key' or defaultValue if no valid value exists in the configuration domain.
     */
    public String getString(int keyResourceID, String defaultValue) {
        // The resource name is resolved first. An empty stored value gives defaultValue.
        return getString(getResourceName(keyResourceID), defaultValue);
    }

    /**
     * Getter method to retrieve boolean values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param keyResourceID The resource whose name is used as the key of the value to retrieve
     * @return The value associated with 'key' or false if no valid value exists in the configuration domain.
     */
    public boolean getBoolean(int keyResourceID) {
        return getBoolean(keyResourceID, false);
    }

    /**
     * Getter method to retrieve double values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param keyResourceID The resource whose name is used as the key of the value to retrieve
     * @return The value associated with 'key' or 0 if no valid value exists in the configuration domain.
     */
    public double getDouble(int keyResourceID) {
        return getDouble(keyResourceID, 0.0);
    }

    /**
     * Getter method to retrieve float values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param keyResourceID The resource whose name is used as the key of the value to retrieve
     * @return The value associated with 'key' or 0 if no valid value exists in the configuration domain.
     * @throws NumberFormatException If the value is not a valid float
     */
    public float getFloat(int keyResourceID) {
        return getFloat(keyResourceID, 0.0f);
    }

    /**
     * Getter method to retrieve integer values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param keyResourceID The resource whose name is used as the key of the value to retrieve
     * @return The value associated with 'key' or 0 if no valid value exists in the configuration domain.
     * @throws NumberFormatException If the value is not a valid integer
     */
    public int getInt(int keyResourceID) throws NumberFormatException {
        return getInt(keyResourceID, 0);
    }

    /**
     * Getter method to retrieve long values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param keyResourceID The resource whose name is used as the key of the value to retrieve
     * @return The value associated with 'key' or 0 if no valid value exists in the configuration domain.
     * @throws NumberFormatException If the value is not a valid long.
     */
    public long getLong(int keyResourceID) {
        return getLong(keyResourceID, (long) 0);
    }

    /**
     * Getter method to retrieve String values matching a key in the configuration domain. The snapshot for this method is obtained from
     * the originally downloaded config.
     * 
     * @param keyResourceID The resource whose name is used as the key of the value to retrieve
     * @return The value associated with 'key' or null if no valid value exists in the configuration domain.
     */
    public String getString(int keyResourceID) {
        return getString(keyResourceID, (String) null);
    }

}
