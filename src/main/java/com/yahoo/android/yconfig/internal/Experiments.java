/*
 * Holds the current experiments indexed two ways: by experiment name, and by every property key
 * that any of an experiment's variants defines. add keeps both indexes consistent, and load,
 * addAll, apply and merge all go through it. merge also carries an existing override onto the
 * incoming copy. Most methods synchronize on this object, which ExperimentsManager also locks
 * around multi-step updates. A feature JSON object and a change index string are kept alongside,
 * and the active variants can be written out as a cache JSON.
 */
package com.yahoo.android.yconfig.internal;

import android.util.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * Stores Experiments information in a data structure.
 * </p>
 * 
 */
public class Experiments {
    private static final String TAG = "Experiments";

    private final Map<String, Experiment> experimentsByName = new HashMap<>();
    /**
     * Maps a property key to the experiment that last registered it; when two experiments define
     * the same key, the later add wins.
     */
    private final Map<PropertyKey, Experiment> experimentsByProperty = new HashMap<>();
    private JSONObject feature;
    /**
     * Starts at "0" until setLatestChangeIndex stores a value.
     */
    private String latestChangeIndex = "0";

    /**
     * Before indexing the new experiment, removes only those property entries that still point at
     * the same-named previous one. For example, if "A" defined k1 and k2 but "B" later claimed k2,
     * replacing "A" drops k1 only. Returns the replaced experiment, or null.
     */
    public synchronized Experiment add(Experiment experiment) {
        Experiment previous = experimentsByName.get(experiment.name);
        if (previous != null) {
            for (Variant v : previous.getVariants().values()) {
                for (PropertyKey key : v.keySet()) {
                    if (experimentsByProperty.get(key) == previous) {
                        experimentsByProperty.remove(key);
                    }
                }
            }
        }
        for (Variant v : experiment.getVariants().values()) {
            for (PropertyKey key : v.keySet()) {
                experimentsByProperty.put(key, experiment);
            }
        }
        return experimentsByName.put(experiment.name, experiment);
    }

    public synchronized void addAll(Collection<? extends Experiment> list) {
        if (list == null) {
            return;
        }
        for (Experiment e : list) {
            add(e);
        }
    }

    /**
     * Adds the given experiments, replacing stored ones with the same name.
     * 
     * @param list The new experiments.
     * @param configMeta Config meta data
     */
    public synchronized void apply(Collection<? extends Experiment> list, ConfigMeta configMeta) {

        if (configMeta.isDebug()) {
            StringBuilder sb = new StringBuilder();

            sb.append("merge original data:").append(experimentsByName.values().toString());
            sb.append("\n");

            sb.append("new data:").append(list.toString());
            sb.append("\n");

            sb.append("defaulted properties:").append(configMeta.getDefaultedProperties().toString());
            sb.append("\n");

            sb.append("read properties:").append(configMeta.getReadProperties().toString());
        }

        // Each incoming experiment replaces any stored one with the same name; list must not be
        // null because it is iterated directly.
        for (Experiment e : list) {
            add(e);
        }
    }

    public synchronized void clear() {
        experimentsByName.clear();
        experimentsByProperty.clear();
    }

    /**
     * Maps each experiment name to its active variant name; experiments with no active variant are
     * left out.
     */
    public JSONObject getBucketSelectionJSON() { 
    	JSONObject selectionObj = new JSONObject();
    	for (Map.Entry<String, Experiment> e : experimentsByName.entrySet()) {
    		String name = e.getKey();
    		Experiment experiment = e.getValue();
    		Variant v = experiment.getActiveVariant();
    		if (v != null) {
    			try {
    				selectionObj.put(name, v.getName());
    			} catch (Exception ex) {
    				//ignore
    			}
    		}
    	}
    	return selectionObj; 
    }

    public synchronized Map<String, Experiment> getData() {
        // The result is a read-only live view, so later adds and clears show through it.
        return Collections.unmodifiableMap(experimentsByName);
    }

    public JSONObject getFeature() { return feature; }
    public Experiment getForProperty(PropertyKey key) {
        return experimentsByProperty.get(key);
    }

    public synchronized String getLatestChangeIndex() { return latestChangeIndex; }
    /**
     * Any override counts here, including VARIANT_NAME_NONE.
     */
    public synchronized boolean isInOptInMode() {
    	for (Experiment experiment : experimentsByName.values()) {
    		if (experiment.getOverriddenVariantName() != null) {
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Replaces all contents; null data leaves the store empty.
     */
    public synchronized void load(Collection<Experiment> data) {
        clear();
        if (data != null) {
            addAll(data);
        }
    }

    /**
     * Adds a copy of each incoming experiment and moves the replaced experiment's override onto
     * it, so a variant chosen by override survives a refresh that only updates assignments.
     */
    public synchronized void merge(Collection<? extends Experiment> list) {
        for (Experiment e : list) {
            Experiment copy = new Experiment(e);
            Experiment replaced = add(copy);

            if (replaced != null) {
                copy.setOverriddenVariantName(replaced.getOverriddenVariantName());
            }
        }
    }

    protected void setFeature(JSONObject feature) { this.feature = feature; }
    public synchronized void setLatestChangeIndex(String changeIndex) {
        latestChangeIndex = changeIndex;
    }

    public synchronized int size() {
        return experimentsByName.size();
    }

    /**
     * Builds
     * {"responseType":"assigned","feature":...,"experiments":{name:{"variants":...,"assigned":variantName}}},
     * with "feature" only when one is set. Each experiment's active variant, which is the override
     * if one is set, is written as assigned. Experiments with no active variant are logged and
     * skipped, and a JSON error returns whatever was built up to that point.
     */
    public JSONObject toCachedJSON() {
        JSONObject expJSON = new JSONObject();

        try {
            expJSON.put("responseType","assigned");

            if (feature != null) {
                expJSON.put("feature",feature);
            }

            JSONObject experimentsJSONObj = new JSONObject();
            for (Map.Entry<String,Experiment> entry : experimentsByName.entrySet()) {
                String experimentKey = entry.getKey();
                Experiment experimentValue = entry.getValue();

                JSONObject myVariants = new JSONObject();
                Variant myAssignedVariant = experimentValue.getActiveVariant();

                if (myAssignedVariant == null) {
                    Log.wtf(TAG, "Cache file reconstruction encountered a null variant");
                    continue;
                }

                myVariants.put("variants",myAssignedVariant.toJSONObject());
                myVariants.put("assigned",myAssignedVariant.getName());

                experimentsJSONObj.put(experimentKey,myVariants);
            }

            expJSON.put("experiments",experimentsJSONObj);

            if (feature != null) {
                expJSON.put("feature",feature);
            }
        } catch (Exception e) { }

        return expJSON;
    }

}
