/*
 * Turns JSON configuration payloads into plain Java maps and lists, and then into experiments,
 * variants and flat property maps. Each payload-level method first calls convertJSONPayloadToMap.
 * That method streams the payload with JsonReader, keeps only the object under one top-level key
 * ("experiments" or "feature") and can copy "changeIndex" into a caller's StringBuilder. Nested
 * values are built by parseJSONReaderValue, which dispatches to parseJSONReaderObject,
 * parseJSONReaderArray or parseJSONReaderScalar and recurses through them. Each domain's object
 * then goes through the ConfigProcessor, and the result is either flattened into
 * PropertyKey(domain, key) entries or rebuilt as a JSONObject by toJSON.
 */
package com.yahoo.android.yconfig.internal;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.yahoo.android.yconfig.internal.featureconfig.ConfigProcessor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("PMD.BooleanGetMethodName")
public class Parser {

    /**
     * Every domain object passes through the processor here. Callers handle a null or non-Map
     * result differently: parseFeatureJson keeps the raw map when the result is null, while
     * parseVariant and parseJSONPayload drop any result that is not a Map.
     */
    private Object processConfigEntry(final String domainName, Object jsonObject, final ConfigProcessor configProcessor) {
        return configProcessor.processConfigObject(domainName, jsonObject);
    }

    /**
     * Recursively rebuilds maps as JSONObject and iterables as JSONArray. Integer, Long, Double
     * and Boolean keep their type, and every other value becomes its toString(). A null argument,
     * including a null map value or list element, becomes JSONObject.NULL.
     */
    public static Object toJSON(Object object) throws JSONException {
        if (object instanceof Map) {
            JSONObject json = new JSONObject();
            Map map = (Map) object;
            for (Object key : map.keySet()) {
                json.put(key.toString(), toJSON(map.get(key)));
            }
            return json;
        } else if (object instanceof Iterable) {
            JSONArray json = new JSONArray();
            for (Object value : ((Iterable) object)) {
                json.put(toJSON(value));
            }
            return json;
        } else if (object instanceof Integer) {
            return new Integer(((Integer)object).intValue());
        } else if (object instanceof Double) {
            return new Double(((Double)object).doubleValue());
        } else if (object instanceof Long) {
            return new Long(((Long)object).longValue());
        } else if (object instanceof Boolean) {
            return new Boolean(((Boolean)object).booleanValue());
        } else if (object == null) {
            return JSONObject.NULL;
        } else {
            // Strings keep their text here, but Float, Short and any other type are stringified
            // too, so a Float 1.5f becomes the string "1.5".
            return object.toString();
        }
    }


    /**
     * Returns null for a null or empty payload and also when topKey never appears. If topKey
     * appears twice, the later object replaces the earlier one. The payload root must be a JSON
     * object or beginObject fails.
     */
    protected Map<String, Object> convertJSONPayloadToMap(String jsonPayload, String topKey, StringBuilder idx) throws IOException {
        Map<String, Object> ret = null;

        if ((jsonPayload != null) && (jsonPayload.length() != 0)) {
            InputStream in = new ByteArrayInputStream(jsonPayload.getBytes(Charset.forName("UTF-8")));
            JsonReader reader = new JsonReader(new InputStreamReader(in));
            reader.beginObject();
            while (reader.hasNext()) {
                String attribute = reader.nextName();
                // A value under topKey is parsed with parseJSONReaderObject, so it must itself be
                // a JSON object.
                if (attribute.equals(topKey)) {
                    ret = parseJSONReaderObject(reader);
                } else if (attribute.equals("changeIndex")) {
                    if (idx != null) {
                        // A string or numeric changeIndex is appended, not assigned, so text
                        // already in idx stays in front of it.
                        String curIdx = reader.nextString();
                        if (curIdx != null) {
                            idx.append(curIdx);
                        }
                    } else {
                        // Every unneeded value must still be skipped so the reader stays
                        // positioned on the next name.
                        reader.skipValue();
                    }
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            try {
                in.close();
            } catch (IOException e) {
                // A close failure is only counted, so the parsed map is still returned.
                ConfigManagerImpl.increaseErrorCounter();
            }
        }
        return ret;
    }

    /**
     * Unlike parseJSONPayload, this returns an empty map rather than null for a null or empty
     * payload.
     */
    public HashMap<PropertyKey, Object> parseDefaultExps(ConfigProcessor cp, String jsonPayload, StringBuilder idx) throws IOException {
        HashMap<PropertyKey, Object> ret = new HashMap<PropertyKey, Object>();
        if ((jsonPayload == null) || (jsonPayload.length() == 0)) {
            return ret;
        }
        Map<String,Object> expResponse = convertJSONPayloadToMap(jsonPayload, "experiments", idx);
        if ((expResponse == null) || (expResponse.size() == 0)) {
            return ret;
        }
        // The whole experiments object is passed as the variant data, so each experiment name acts
        // as a domain and each key of its processed object becomes a property. With a processor
        // that returns maps unchanged, {"e1":{"assigned":"A"}} yields e1:assigned -> "A".
        Variant defaultVariant = parseVariant(cp, "default", expResponse);
        ret.putAll(defaultVariant.getProperties());

        return ret;

    }

    public List<Experiment> parseExperimentsJson(ConfigProcessor cp, String jsonPayload, StringBuilder idx) throws IOException {
        List<Experiment> experiments = new ArrayList<Experiment>();
        if ((jsonPayload == null) || (jsonPayload.length() == 0)) {
            // A missing payload gives null, but a payload without experiments gives an empty list,
            // so callers can tell the two cases apart.
            return null;
        }
        Map<String, Object> response = convertJSONPayloadToMap(jsonPayload, "experiments", idx);
        if ((response == null) || (response.size() == 0)) {
            return experiments;
        }
        for (Entry<String, Object> entry : response.entrySet()) {
            String experimentName = entry.getKey();
            // Stays "" only when the experiment value is not a map. A map without an "assigned"
            // entry sets it to null.
            String assigned = "";
            Object exp = entry.getValue();
            if (exp == null) {
                continue;
            }
            Map<String, Variant> variants = new HashMap<String, Variant>();
            Experiment exper = new Experiment();
            if (exp instanceof Map) {
                Map<String, Object> experimentMap = (Map<String, Object>) exp;
                assigned = (String) experimentMap.get("assigned");
                Object variantsObj = experimentMap.get("variants");
                if ((variantsObj != null) && (variantsObj instanceof Map)) {
                    Map<String,Object> variantNameToData = (Map<String, Object>) variantsObj;
                    for (Entry<String, Object> varData : variantNameToData.entrySet()) {
                        String varName = varData.getKey();
                        // A variant whose data is not a map still appears, as an empty Variant
                        // carrying only its name.
                        Variant v = parseVariant(cp, varName, varData.getValue());
                        variants.put(varName, v);
                    }
                }
            }
            exper.name = experimentName;
            exper.setVariantList(variants);
            exper.setAssignedVariantName(assigned);
            experiments.add(exper);
        }
        return experiments;
    }

    @TargetApi(11)
    public synchronized JSONObject parseFeatureJson(ConfigProcessor cp, String jsonPayload) throws IOException, JSONException {
        if (jsonPayload == null) {
            return null;
        }
        Map<String,Object> response = convertJSONPayloadToMap(jsonPayload, "feature", null);
        Map<String,Object> result = null;
        if ((response != null) && (response.size() != 0)) {
            result = new HashMap<String,Object>();
            for (Entry<String, Object> entry : response.entrySet()) {
                String domain = entry.getKey();
                Object jsonObj = entry.getValue();
                if ((jsonObj == null) || (!(jsonObj instanceof Map))) {
                    continue;
                }
                Map<String,Object> featureJson = (Map<String,Object>) jsonObj;
                // Empty domain objects are skipped and do not appear in the output at all.
                if (featureJson.size() > 0) {
                    Object obj = processConfigEntry(domain, featureJson, cp);
                    if (obj != null) {
                        result.put(domain, obj);
                    } else {
                        // When the processor returns null, the unprocessed domain map is kept so
                        // the domain is not lost.
                        result.put(domain, featureJson);
                    }
                }
            }
        }
        if (result != null) {
            // The cast holds because result is a Map and toJSON always turns a Map into a
            // JSONObject, recursing into any nested maps or lists the processor returned.
            return (JSONObject)toJSON(result);
        }
        else {
            return null;
        }
    }


    //Returns a map of property[domain:key] to value.
    // Map is null if the payload is null or empty.
    public HashMap<PropertyKey, Object> parseJSONPayload(ConfigProcessor cp, String jsonPayload, StringBuilder idxBld, HashMap<String, String> experimentVarianceData) throws IOException {
        // The payload is scanned twice, once per top-level key. idxBld is passed only to the first
        // scan so changeIndex is appended once.
        if ((jsonPayload == null) || (jsonPayload.length() == 0)) {
            return null;
        }
        HashMap<PropertyKey, Object> ret = new HashMap<PropertyKey, Object>();

        Map<String,Object> expResponse = convertJSONPayloadToMap(jsonPayload, "experiments", idxBld);
        Map<String,Object> featureResponse = convertJSONPayloadToMap(jsonPayload, "feature", null);

        // Feature properties are written first, so experiment properties added below with the same
        // domain:key replace them. For example, feature {"d":{"k":1}} and a variant {"d":{"k":2}}
        // leave d:k = 2 when the processor passes maps through.
        if ((featureResponse != null) && (featureResponse.size() != 0)) {
            for (Entry<String, Object> entry : featureResponse.entrySet()) {
                String domain = entry.getKey();
                Object jsonobj = entry.getValue();
                if ((jsonobj == null) || (!(jsonobj instanceof Map))) {
                    continue;
                }
                Map jsonMap = (Map) jsonobj;
                if (jsonMap.size() > 0) {
                    Object obj = processConfigEntry(domain, jsonMap, cp);
                    if ((obj != null) && (obj instanceof Map)) {
                        Map resMap = (Map<String,Object>)obj;
                        for (Entry e : (Set<Entry>) resMap.entrySet()) {
                            String key = (String) e.getKey();
                            Object value = e.getValue();
                            ret.put(new PropertyKey(domain, key), value);
                        }
                    }
                }
            }
        }

        if ((expResponse == null) || (expResponse.size() == 0)) {
            return ret;
        }


        // Properties of every variant are merged, not only the assigned one. When two variants
        // share a key, HashMap iteration order decides which value remains.
        for (Entry<String, Object> entry : expResponse.entrySet()) {
            String experimentName = entry.getKey();
            Object exp = entry.getValue();
            if (exp == null) {
                continue;
            }
            if (!(exp instanceof Map)) {
                continue;
            }
            Map<String,Object> experimentMap = (Map<String,Object>)exp;
            Object assigned = experimentMap.get("assigned");
            if (assigned != null) {
                // experimentVarianceData must be non-null once any experiment has "assigned". A
                // repeated experiment name overwrites the earlier entry.
                experimentVarianceData.put(experimentName, (String)assigned);
            }
            Object variantsObj = experimentMap.get("variants");
            if ((variantsObj == null) || (!(variantsObj instanceof Map))) {
                continue;
            }
            Map<String,Object> variantNameToData = (Map<String, Object>) variantsObj;
            for (Entry<String, Object> varEntry : variantNameToData.entrySet()) {
                String varName = varEntry.getKey();
                Object varData = varEntry.getValue();
                Variant v = parseVariant(cp, varName, varData);
                ret.putAll(v.getProperties());
            }
        }

        return ret;
    }

    @TargetApi(11)
    public synchronized List<Object> parseJSONReaderArray(JsonReader reader) {
        List<Object> arr = null;
        if (reader == null) {
            return arr;
        }
        arr = new ArrayList<Object>();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                arr.add(parseJSONReaderValue(reader));
            }
            reader.endArray();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return arr;
    }

    @TargetApi(11)
    public synchronized Map<String, Object> parseJSONReaderObject(JsonReader reader) throws IOException {
        Map<String, Object> member = new HashMap<String, Object>();
        if (reader == null) {
            return member;
        }
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String attribute = reader.nextName();
                member.put(attribute, parseJSONReaderValue(reader));
            }
            reader.endObject();
        } catch (UnsupportedEncodingException e) {
            // ignore
        }
        return member;
    }

    @TargetApi(11)
    public Object parseJSONReaderValue(JsonReader reader) {
        Object val = null;
        if (reader == null) {
            return val;
        }
        try {
            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                val = parseJSONReaderArray(reader);
            } else if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                val = parseJSONReaderObject(reader);
            } else {
                val = parseJSONReaderScalar(reader);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Each top-level key of varData is a domain. Only processed results that are Maps add
     * properties, and their keys are cast to String.
     */
    public Variant parseVariant(ConfigProcessor cp, String varName, Object varData) {
        Variant variant = new Variant(varName);
        if ((varData == null) || (!(varData instanceof Map))) {
            return variant;
        }
        Map<String,Object> varDataMap = (Map<String,Object>)varData;
        for (Entry<String, Object> domainToProperties : varDataMap.entrySet()) {
            String domainName = domainToProperties.getKey();
            Object jsonObj = domainToProperties.getValue();
            jsonObj = processConfigEntry(domainName, jsonObj, cp);
            //jsonObj maps keys to property values; add each one under this domain

            if ((jsonObj != null) && (jsonObj instanceof Map)) {
                Map m = (Map)jsonObj;
                for (Entry<String, Object> propertyKeyToValue : ((Set<Entry>) m.entrySet())) {
                    String key = (String) propertyKeyToValue.getKey();
                    Object value = propertyKeyToValue.getValue();
                    variant.put(new PropertyKey(domainName, key), value);
                }
            }
        }
        return variant;
    }

    @TargetApi(11)
    private Object parseJSONReaderScalar(JsonReader reader) {
        Object val = null;
        try {
            if (reader.peek() == JsonToken.BOOLEAN) {
                val = reader.nextBoolean();
            } else if (reader.peek() == JsonToken.NULL) {
                // consume the null so the reader can move on to the next token
                reader.nextNull();
                val = null;
            } else if (reader.peek() == JsonToken.NUMBER) {
                String jsonVal = reader.nextString();
                try {
                    val = Integer.parseInt(jsonVal);
                } catch (NumberFormatException nfe) {
                    try {
                        val = Long.parseLong(jsonVal);
                    } catch (NumberFormatException nfe2) {
                        try {
                            val = Double.parseDouble(jsonVal);
                        } catch (NumberFormatException nfe3) {
                            val = jsonVal;
                        }
                    }
                }
            } else {
                // Covers string tokens. A read failure below yields null rather than an exception.
                val = reader.nextString();
            }
        } catch (IOException ioe) {
            val = null;
        }
        return val;
    }
}
