/*
 * Wraps a map of property values and a map of metadata strings and gives typed read access to the
 * values. Each numeric getter returns the stored object if it already has the requested boxed
 * type; otherwise it parses the object's toString text. The getters return null when the map is
 * absent, the key is missing or the text does not parse. The JSON getters convert through
 * Parser.toJSON and return null when the result is not of the requested JSON type. A one-way
 * access flag can be set and read.
 */
package com.yahoo.android.yconfig.internal;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentsDataStore {

    public static final int INT_DEFAULT = 0;
    public static final long LONG_DEFAULT = 0L;
    public static final float FLOAT_DEFAULT = 0.0f;
    public static final double DOUBLE_DEFAULT = 0.0d;

    private final HashMap<String, String> metaInfo;
    /**
     * Held by reference; getExperimentsData returns this same map.
     */
    private final HashMap<PropertyKey, Object> data;

    /**
     * Starts false; setAccessFlag sets it and nothing in this class resets it.
     */
    private boolean accessFlag = false;

    public ExperimentsDataStore(HashMap<PropertyKey, Object> data,
            HashMap<String, String> metaInfo) {
        this.data = data;
        this.metaInfo = metaInfo;
    }

    public boolean getAccessFlag() {
        return accessFlag;
    }

    public HashMap<PropertyKey, Object> getExperimentsData() {
        return data;
    }

    public HashMap<String, String> getExperimentsMetaInfo() {
        return metaInfo;
    }

    public Boolean getBoolean(PropertyKey key) {
        if (data == null) {
            return null;
        }

        Boolean value = null;
        Object object = data.get(key);
        if (object == null) {
            return value;
        }

        // Non-Boolean values become true only when their text is "true" ignoring case, so a stored
        // "yes" or 1 reads as false.
        if (object instanceof Boolean) {
            value = (Boolean)(object);
        } else {
            try {
                value = Boolean.parseBoolean(object.toString());
            } catch (NumberFormatException exception) {
                value = null;
            }
        }
        return value;
    }

    public Double getDouble(PropertyKey key) {
        if (data == null) {
            return null;
        }

        Double value = null;
        Object object = data.get(key);
        if (object == null) {
            return value;
        }

        if (object instanceof Double) {
            value = (Double) object;
        } else {
            try {
                value = Double.parseDouble(object.toString());
            } catch (NumberFormatException exception) {
                value = null;
            }
        }
        return value;
    }

    public Float getFloat(PropertyKey key) {
        if (data == null) {
            return null;
        }

        Float value = null;
        Object object = data.get(key);
        if (object == null) {
            return value;
        }

        if (object instanceof Float) {
            value = (Float) object;
        } else {
            try {
                value = Float.parseFloat(object.toString());
            } catch (NumberFormatException exception) {
                value = null;

            }
        }
        return value;
    }

    public Integer getInt(PropertyKey key) {
        if (data == null) {
            return null;
        }

        Integer value = null;
        Object object = data.get(key);
        if (object == null) {
            return value;
        }

        // Other types go through their text: a Long 5 or the string "5" yields 5, while a Double
        // 4.5 gives "4.5", which parseInt rejects, so the result is null.
        if (object instanceof Integer) {
            value = (Integer) object;
        } else {
            try {
                value = Integer.parseInt(object.toString());
            } catch (NumberFormatException exception) {
                value = null;

            }
        }
        return value;
    }

    public JSONArray getJSONArray(PropertyKey key) {
        if (data == null) {
            return null;
        }

        JSONArray json = null;
        Object object = data.get(key);
        if (object == null) {
            return json;
        }

        Object o = null;
        try {
            o = Parser.toJSON(object);
        } catch (JSONException e) {
        }
        // A value that converts to a JSONObject rather than a JSONArray fails the cast and returns
        // null; a conversion error leaves o null and also returns null.
        if (o != null) {
            try {
                json = (JSONArray) o;
            } catch (ClassCastException e) {
                json = null;
            }
        }
        return json;
    }

    public JSONObject getJSONObject(PropertyKey key) {
        if (data == null) {
            return null;
        }

        JSONObject json = null;
        Object object = data.get(key);
        if (object == null) {
            return json;
        }

        Object o = null;
        try {
            o = Parser.toJSON(object);
        } catch (JSONException e) {
        }
        if (o != null) {
            try {
                json = (JSONObject) o;
            } catch (ClassCastException e) {
                json = null;
            }
        }
        return json;

    }

    public Long getLong(PropertyKey key) {
        if (data == null) {
            return null;
        }
        Long value = null;
        Object object = data.get(key);
        if (object == null) {
            return value;
        }

        if (object instanceof Long) {
            value = (Long) object;
        } else {
            try {
                value = Long.parseLong(object.toString());
            } catch (NumberFormatException exception) {
                value = null;
            }
        }
        return value;
    }

    /**
     * Unlike the typed getters, returns an empty string rather than null when there is no map or
     * no value.
     */
    public String getValue(PropertyKey key) {
        if (data == null) {
            return "";
        }
        if (data.get(key) == null) {
            return "";
        }
        return data.get(key).toString();
    }

    public void setAccessFlag() {
        accessFlag = true;
    }
}
