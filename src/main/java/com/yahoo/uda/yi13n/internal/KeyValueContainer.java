/*
 * Base for string key-value sets that serialize to JSON. The public addPair filters keys and
 * values, while subclasses can bypass the key checks with addPairInternal. toJSONObject turns the
 * stored map into a JSON object.
 */
package com.yahoo.uda.yi13n.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public abstract class KeyValueContainer {
    /**
     * ConcurrentHashMap rejects null keys and values, so the put helpers screen those out first.
     */
    private Map<String, String> pairs = new ConcurrentHashMap<String, String>();

    /**
     * Drops keys that fail Utils.isValidULTKey, null values, and values whose toString is empty. A
     * repeated key overwrites the previous value, and a value such as 5 is stored as "5".
     */
    private void putValidPair(String key, Object value) {
        if (!Utils.isValidULTKey(key)) {
            return;
        }
        if (value == null) {
            return;
        }
        if (!value.toString().equals(""))
            this.pairs.put(key, value.toString());
    }

    public void addPair(String key, Object value) {
        // the outcome key is not accepted from public callers
        if ("outcm".equals(key)) {
            return;
        }
        this.putValidPair(key, value);
    }

    /**
     * Skips the Utils.isValidULTKey check and the "outcm" block, keeping only the null and empty
     * checks.
     */
    protected void addPairInternal(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            return;
        }
        if (!value.toString().equals(""))
            this.pairs.put(key, value.toString());
    }

    protected String get(String key) {
        return this.pairs.get(key);
    }

    /**
     * Returns the live map, so changes made through it alter the container.
     */
    protected Map<String, String> getMap() {
        return this.pairs;
    }

    protected void remove(String key) {
        this.pairs.remove(key);
    }

    public JSONObject toJSONObject() {
        return new JSONObject(this.getMap());
    }

    public String toJSONString() {
        return this.toJSONObject().toString();
    }
}
