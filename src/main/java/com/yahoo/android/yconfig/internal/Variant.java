package com.yahoo.android.yconfig.internal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * One bucket of an experiment: its name and the properties it sets, keyed by domain and key.
 */
public class Variant {

    public final String name;
    private final Map<PropertyKey, Object> properties = new HashMap<>();

    public Variant(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void put(PropertyKey key, Object value) {
        properties.put(key, value);
    }

    public Set<PropertyKey> keySet() {
        return properties.keySet();
    }

    public Map<PropertyKey, Object> getProperties() {
        return properties;
    }

    /**
     * The properties in the shape the parser reads: an object per domain, holding that domain's
     * keys and values.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject domains = new JSONObject();
        for (Map.Entry<PropertyKey, Object> entry : properties.entrySet()) {
            String domain = entry.getKey().getDomain();
            JSONObject values = domains.optJSONObject(domain);
            if (values == null) {
                values = new JSONObject();
                domains.put(domain, values);
            }
            values.put(entry.getKey().getKey(), JSONObject.wrap(entry.getValue()));
        }
        return domains;
    }
}
