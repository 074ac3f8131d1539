/*
 * Drives experiment state on top of a shared Experiments store. It starts the store from an empty
 * parsed experiments document and merges server responses fetched through a Transport. For opt-in,
 * bucket selections (experiment name to variant name) from the original cache string and from
 * persisted choices are merged, applied as overrides, and written out as the "optin" cache.
 * Updates that touch several experiments lock the Experiments object, the same monitor its own
 * synchronized methods use. optInSetup expects setOriginalCache to have been called first;
 * otherwise it starts from an empty default selection.
 */
package com.yahoo.android.yconfig.internal;

import android.content.Context;

import com.yahoo.android.yconfig.ConfigManagerError;
import com.yahoo.android.yconfig.Environment;
import com.yahoo.android.yconfig.internal.data.IOUtils;
import com.yahoo.android.yconfig.internal.featureconfig.ConfigProcessor;
import com.yahoo.android.yconfig.internal.transport.ParameterProvider;
import com.yahoo.android.yconfig.internal.transport.Transport;
import com.yahoo.android.yconfig.internal.transport.TransportFactory;
import com.yahoo.android.yconfig.internal.utils.Utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentsManager {
    private String originalCache;
    private Environment environment;
    private Context context;
    private ConfigMeta meta;
    private List<SdkInfo> sdkInfos;
    private ConfigProcessor configProcessor;

    private Experiments experiments;
    public ExperimentsManager(Context context, ConfigMeta meta, Environment environment,
            List<SdkInfo> sdkInfos, Experiments experiments,ConfigProcessor processor) {

        this.environment = environment;
        this.context = context;
        this.meta = meta;
        this.sdkInfos = sdkInfos;
        this.configProcessor = processor;

        // Parsing an empty experiments object and loading the result clears whatever the passed
        // store held; if parsing throws, load gets null and the store is simply cleared.
        Parser parser = new Parser();
        Collection<Experiment> loadedExps = loadDefaultExperiments(parser);
        this.experiments = experiments;
        this.experiments.load(loadedExps);
    }

    private Collection<Experiment> loadDefaultExperiments(Parser parser) {
        try {
            String defaults = "{ \"experiments\" : {} }";
            return parser.parseExperimentsJson(this.configProcessor, defaults, null);
        }
        catch (Exception e) {
            return null;
        }
    }
    public void clearExperiments() {
        experiments.clear();
    }

    /**
     * Applies the given bucket selection and stores the resulting experiments
     * as the opt-in cache.
     */
    public void generateOptInCacheFile(JSONObject bucketSelection) {

        // Holding the store's lock makes the whole batch of selections atomic for other users of
        // the store; selectVariant re-enters the same monitor.
        synchronized (experiments) {
            //1. Apply bucket selections of known experiments only
            if (bucketSelection != null) {
                Iterator<?> keys = bucketSelection.keys();
                while( keys.hasNext() ) {
                    String key = (String)keys.next();
                    Experiment currentExperiment = experiments.getData().get(key);
                    // Names in the selection that match no stored experiment are ignored.
                    if (currentExperiment != null) {
                        selectVariant(currentExperiment.getName(),
                                bucketSelection.optString(currentExperiment.getName()));
                    }
                }
            }
        }

        //2. Store current experiments graph as a file
    	IOUtils.storeExpResponse(experiments.toCachedJSON(), "optin");
    }

    /**
     * Generate a JSONObject representing a bucket selection mapping linking experiment name
     * to variant name
     */
    public JSONObject getDefaultBucketSelection(String bundleContents) {
        // Empty input yields an empty selection without parsing.
        if (Utils.isEmpty(bundleContents)) {
            return new JSONObject();
        }

        // Create a map of experiment names mapped to assigned variants
        HashMap<String, String> rawCache = new HashMap<>();
        Parser parser = new Parser();
        try {
            // Fills rawCache as it parses; if parsing throws, whatever was already put into
            // rawCache is still returned.
            parser.parseJSONPayload(this.configProcessor, bundleContents, null, rawCache);
        }
        catch (Exception e) {
            //This should never happen if the json bundle is formatted properly
        }

       return new JSONObject(rawCache);
    }

    public Experiments getExperiments() {
        return experiments;
    }

    public Map<String, Experiment> getExperimentsMap() {
        return experiments.getData();
    }

    public void loadAllExperimentsAndVariants(TransportFactory transportFactory)
    {
        // The request asks for the ALL response type and carries the device ID and the store's
        // latest change index; the URL depends on the debug flag.
        Transport fetcher = transportFactory.createTransport(environment
            .getUrl(this.meta.isDebug(), context),
            new ParameterProvider(context, sdkInfos, ParameterProvider.ResponseType.ALL,
                ConfigManagerImpl.getAnalytics().getDeviceID(), experiments.getLatestChangeIndex(),
                null));

        try {
            fetcher.run();

            ConfigManagerError error = fetcher.getError();
            // On a transport error, or on any exception while parsing, the store is left
            // unchanged.
            if (error == null) {
                JSONObject payload = fetcher.getJsonPayload();

                JSONObject feature = payload.optJSONObject("feature");
                Parser parser = new Parser();
                List<Experiment> list = parser.parseExperimentsJson(this.configProcessor,fetcher.getPayload(),null);

                if (list != null) {
                    synchronized (experiments) {
                        experiments.merge(list);
                        // optJSONObject yields null when the response has no "feature" object, and
                        // that null then replaces the stored feature.
                        experiments.setFeature(feature);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Merge two bucket selection objects, favoring bucket selections found in second over
     * any existing selections in first.
     */
    public JSONObject mergeBucketSelection(JSONObject first, JSONObject second) {
        // When only one side is null, the other object itself is returned rather than a copy.
        if ((first == null) && (second == null)) {
            return new JSONObject();
        } else if (first == null) {
            return second;
        } else if (second == null) {
            return first;
        }

        JSONObject buckets = new JSONObject();
        Iterator<?> firstBuckets = first.keys();
        Iterator<?> secondBuckets = second.keys();

        try {
            while (firstBuckets.hasNext()) {
                String exp = (String) firstBuckets.next();
                buckets.put(exp, first.optString(exp));
            }
            // Second is written after first so its entries win; for example, first {a:x, b:y} and
            // second {b:z} give {a:x, b:z}.
            while (secondBuckets.hasNext()) {
                String exp = (String) secondBuckets.next();
                buckets.put(exp, second.optString(exp));
            }
        } catch (JSONException e) {
        }

    	return buckets;
    }

    /**
     * Persisted selections take precedence over the defaults from the original cache before they
     * are applied and written out.
     */
    public void optInSetup() {
        JSONObject defaultBuckets = this.getDefaultBucketSelection(originalCache);
    	JSONObject persistedBuckets = IOUtils.readBucketSelection();
    	JSONObject currentBuckets = this.mergeBucketSelection(defaultBuckets, persistedBuckets);
    	this.generateOptInCacheFile(currentBuckets);
    }

    /**
     * The experiment must already be stored. Choosing the assigned variant clears the override.
     * Choosing null on an experiment that has an assignment forces VARIANT_NAME_NONE, so no
     * variant is active. Otherwise the chosen name becomes the override. The raw choice is
     * persisted afterwards, outside the lock.
     */
    public void selectVariant(String experimentName, String variantName) {
        synchronized (experiments) {
            Experiment exp = experiments.getData().get(experimentName);
            if (variantName != null) {
                if (variantName.equals(exp.getAssignedVariantName())) {
                    exp.setOverriddenVariantName(null);
                } else {
                    exp.setOverriddenVariantName(variantName);
                }
            } else if (variantName == null) {
                if(exp.getAssignedVariantName() == null) {
                    exp.setOverriddenVariantName(null);
                } else {
                    exp.setOverriddenVariantName(Experiment.VARIANT_NAME_NONE);
                }
            }
        }

        IOUtils.persistBucketSelection(experimentName, variantName);
    }

    public void setOriginalCache(String cache) {
        this.originalCache = cache;
    }
}
