/*
 * Keeps one process-wide config manager that loads cached and default experiment payloads on a
 * background thread, fetches fresh config through a scheduler, and hands out Config objects built
 * on shared snapshots. The constructor picks an analytics backend and registers ConfigMeta,
 * FeatureMetaTagProcessor, Experiments and SnapShots in the Registry. It then starts a file-reader
 * thread that builds the original snapshot and finally calls markReady; getDomainConfig blocks on
 * readyLock until then. Fetch outcomes arrive through a FetchListener that posts event and
 * force-fetch callbacks to the main thread and wakes threads waiting on notifyLock. Static
 * counters, each with its own lock, record errors and network activity.
 */
package com.yahoo.android.yconfig.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yahoo.android.yconfig.Config;
import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.android.yconfig.ConfigManagerError;
import com.yahoo.android.yconfig.ConfigManagerEventListener;
import com.yahoo.android.yconfig.ConfigManagerForceFetchListener;
import com.yahoo.android.yconfig.Environment;
import com.yahoo.android.yconfig.R;
import com.yahoo.android.yconfig.internal.analytics.Analytics;
import com.yahoo.android.yconfig.internal.analytics.FlurryAnalytics;
import com.yahoo.android.yconfig.internal.analytics.SnoopyAnalytics;
import com.yahoo.android.yconfig.internal.data.IOUtils;
import com.yahoo.android.yconfig.internal.featureconfig.FeatureMetaTagProcessor;
import com.yahoo.android.yconfig.internal.state.Starting;
import com.yahoo.android.yconfig.internal.transport.HttpTransport;
import com.yahoo.android.yconfig.internal.transport.ParameterProvider;
import com.yahoo.android.yconfig.internal.transport.TransportFactory;
import com.yahoo.android.yconfig.internal.utils.Utils;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.mobile.client.share.util.Util;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import gardarel.stateside.rt.AndroidScheduler;
import gardarel.stateside.rt.Registry;

import org.json.JSONObject;

public class ConfigManagerImpl extends ConfigManager {

    /**
     * Bumped by every caught failure in cache reading, payload parsing and cache clearing, from
     * the file-reader thread, the executor thread or the caller.
     */
    private static int errorCounter = 0;

    private static int networkComCounter = 0;

    /**
     * Monitor for the ready flag: getDomainConfig waits on it and markReady notifies it.
     */
    private static final Object readyLock = new Object();

    /**
     * Handed to every Config created by getDomainConfig, so Config shares the monitor that
     * notifyAllWaiters signals after each fetch finishes.
     */
    private static final Object notifyLock = new Object();

    private static final Object networkComLock = new Object();

    private static final Object errorLock = new Object();

    public static int getErrorCounter() {
        return errorCounter;
    }

    /**
     * Locked so that increments racing between the file-reader thread, the executor and callers
     * are not lost.
     */
    public static void increaseErrorCounter() {
        synchronized (errorLock) {
            errorCounter++;
        }
    }

    public static int getNetworkComCounter() {
        return networkComCounter;
    }

    /**
     * Uses its own lock, separate from errorLock, so the two counters never contend with each
     * other.
     */
    public static void increaseNetworkComCounter() {
        synchronized (networkComLock) {
            networkComCounter++;
        }
    }

    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance published by
     * another thread.
     */
    private static volatile ConfigManager instance;

    /**
     * Static and assigned by each constructor, so the backend chosen for the most recently built
     * instance is the one every static caller sees.
     */
    private static Analytics analytics;

    /**
     * Set by the file-reader thread when a bucket selection file exists; once true, fetchConfig
     * returns at once and forceRefresh reports success without touching the network.
     */
    private static boolean optedIn;

    /**
     * Receives copies of the cookies given to setCookies; forceRefresh reads the Y cookie from it
     * to find which cached payload to load.
     */
    private static CookieStore cookieStore = new CookieManager().getCookieStore();

    /**
     * Every listener callback is posted here, so listeners run on the main thread whichever thread
     * finished the fetch.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context context;

    private FeatureMetaTagProcessor featureMetaTagProcessor;

    private List<SdkInfo> sdkInfos;

    private ConfigMeta configMeta;

    private AndroidScheduler scheduler;

    private Environment environment;

    private TransportFactory transportFactory;

    /**
     * Guarded by synchronizing on the list itself in register, unregister, clear and each notify
     * runnable, so iteration on the main thread cannot overlap a change.
     */
    private List<ConfigManagerEventListener> eventListeners = new ArrayList<ConfigManagerEventListener>();

    /**
     * Set by setup and cleared by notifySetupFinished or clear; while true a second setup call
     * does not start another fetch.
     */
    private volatile boolean setupInProgress = false;

    /**
     * False until the file-reader thread finishes; markReady sets it even when loading failed, so
     * waiters are always released.
     */
    private volatile boolean ready = false;

    /**
     * Becomes true when the first fetch finishes, whether it succeeded or failed, and is not reset
     * anywhere here.
     */
    private volatile boolean setupFinished = false;

    private Experiments experiments;

    /**
     * Built in initialize as the package name plus ".experiments" and deleted by clear.
     */
    private String experimentsFileName;

    public static Analytics getAnalytics() {
        return analytics;
    }

    public static boolean getOptInStatus() {
        return optedIn;
    }

    /**
     * Double-checked locking on ConfigManager.class; the context only matters for the call that
     * builds the instance, and later calls return the existing one.
     */
    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManagerImpl(context);
                }
            }
        }
        return instance;
    }

    /**
     * Drops the singleton and removes its Registry entry for the application context, so the next
     * getInstance builds a new instance and calls Registry.init again.
     */
    public static void resetSingleton(Context context) {
        instance = null;
        Registry.remove(context.getApplicationContext());
    }

    /**
     * Does nothing until the file-reader thread has created experimentsManager; otherwise loads
     * every experiment and variant before running the manager's opt-in setup.
     */
    protected void optInSetup() {
        if (experimentsManager != null) {
            experimentsManager.loadAllExperimentsAndVariants(transportFactory);
            experimentsManager.optInSetup();
        }
    }

    /**
     * The flag only picks the analytics backend for the call that creates the instance; once one
     * exists it is returned whatever the flag says.
     */
    public static ConfigManager getInstance(Context context, boolean useFlurry) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManagerImpl(context, useFlurry);
                }
            }
        }
        return instance;
    }

    /**
     * Listeners waiting on a force fetch; notifyForceFetchFinished empties it, so each registered
     * listener is served by one fetch.
     */
    private ArrayList<ConfigManagerForceFetchListener> forceFetchListeners = new ArrayList<>();

    /**
     * Deletes the experiments file, clears ConfigMeta, drops event listeners and allows setup to
     * run again; snapshots and force-fetch listeners are left as they are.
     */
    public synchronized void clear() {
        IOUtils.deleteFile(experimentsFileName);
        configMeta.clearAll();
        synchronized (eventListeners) {
            eventListeners.clear();
        }
        setupInProgress = false;
    }

    /**
     * Builds the original snapshot by parsing the cached payload and the default payload, then
     * merging them so cached values override defaults. For example, defaults A=1, B=2 with cache
     * A=5 give A=5, B=2. Experiment meta info comes only from the cached payload, and analytics
     * batch params are refreshed from the result.
     */
    private void loadSnapshots(String defaultPayload, String lastCachedPayload) {

        HashMap<String, String> expMetaInfo = new HashMap<String, String>();

        //Parse the data file. This can through an exception. If it does, clear the cache.
        Parser parser = new Parser();
        // The parser writes the cached payload's index into this builder; it stays empty if there
        // is none or if parsing fails.
        StringBuilder yCIdx = new StringBuilder();
        HashMap<PropertyKey, Object> map = null;
        try {
            //Json Data file found
            map = parser.parseJSONPayload(featureMetaTagProcessor, lastCachedPayload, yCIdx, expMetaInfo);
        } catch (Exception e) {
            // A bad cache is counted, reset through clearCache and reported as a bad-cache event;
            // map stays null, so only defaults reach the snapshot.
            increaseErrorCounter();
            clearCache();
            if (getAnalytics() != null) {
                ConfigManagerError error = new ConfigManagerError(ConfigManagerError.Category.NOT_VALID_JSON, e.toString());
                HashMap<String, Object> yAnalyticsMap = new HashMap<>();
                yAnalyticsMap.put(Analytics.PARAM_DETAIL, new String("Cache file will be replaced with empty file"));
                getAnalytics().logBadCacheEvent(error.getCode(), yAnalyticsMap);
            }
        }

        //Parse the default payload
        HashMap<PropertyKey, Object> defaultMap = null;
        // The defaults combine the base payload with the parsed default experiments. If
        // parseDefaultExps throws, defaultMap keeps the base values; if the first parse throws, it
        // stays null.
        try {
            defaultMap = parser.parseJSONPayload(featureMetaTagProcessor, defaultPayload, null, new HashMap<>());
            HashMap<PropertyKey, Object> tempMap = parser.parseDefaultExps(featureMetaTagProcessor, defaultPayload, null);
            defaultMap.putAll(tempMap);
        } catch (Exception e) {
            increaseErrorCounter();
        }

        // Empty maps stand in for failed parses, so a snapshot is always set even when both
        // payloads were unreadable.
        if (map == null) map = new HashMap<>();
        if (defaultMap == null) defaultMap = new HashMap<>();
        // Order matters: putting the cached map into the defaults lets cached keys win on
        // conflict.
        defaultMap.putAll(map);
        //create a snapshot out of the payload in the cache and set it
        //as the original snapshot.
        ExperimentsDataStore expStore = new ExperimentsDataStore(defaultMap, expMetaInfo);
        snapShots.setOriginalSnapshot(expStore);

        // Pass in all of the experiment test group info to the batch
        Set<String> tempSet = new HashSet<>();
        if (expStore.getExperimentsMetaInfo() != null) {
            tempSet.addAll(expStore.getExperimentsMetaInfo().values());
        }
        analytics.setBatchParams("_t", TextUtils.join(",", tempSet));
        analytics.setTestBatchParams(snapShots.getTestPP());
        // The _ycidx param is only written when the parser reported an index, so an earlier value
        // survives a payload without one.
        if (yCIdx.length() > 0) analytics.setBatchParams("_ycidx", yCIdx.toString());
    }

    /**
     * Returns early when experimentation is disabled or a setup fetch is already running;
     * otherwise it marks setup as in progress and starts a non-forced fetch, which clears the flag
     * when it finishes.
     */
    @Override
    public void setup() {
        if (!configMeta.isExperimentationEnabled()) {
            configMeta.isDebug();
            return;
        } else if (setupInProgress) {
            configMeta.isDebug();
            return;
        }
        setupInProgress = true;

        configMeta.isDebug();
        fetchConfig(false, null);
    }

    /**
     * Number of started activities minus stopped ones; setup runs only on the change from 0 to 1.
     * Start A (1, setup), start B (2), stop A (1), stop B (0), start A (1, setup again).
     */
    private int activityCount = 0;

    @Override
    public void activityStart() {
        activityCount++;
        if (activityCount == 1) {
            configMeta.isDebug();
            setup();
        }
    }

    @Override
    public void activityStop() {
        activityCount--;
    }

    /**
     * Returns at once when opted in. Otherwise it builds a FetchCommand whose transport targets
     * the environment URL and whose parameters carry sdkInfos, the device id, the latest change
     * index and filterData as they are now. The command is then handed to the scheduler with the
     * Starting state class. Force-fetch listeners are reached through forceFetchListeners.
     */
    private void fetchConfig(final boolean forceFetch, final ConfigManagerForceFetchListener listener) {
        if (ConfigManagerImpl.getOptInStatus()) {
            return;
        }
        // Each call replaces the stored command, so the field refers to the most recently
        // scheduled fetch.
        fetchCommand = new FetchCommand();
        fetchCommand.fetcher = transportFactory.createTransport(environment.getUrl(configMeta.isDebug(), context), new ParameterProvider(context, sdkInfos,
                analytics.getDeviceID(), getLatestChangeIndex(), filterData));
        fetchCommand.isForceFetch = forceFetch;
        fetchCommand.listener = new FetchListener() {

            // Event listeners get every error; force fetches also tell the force-fetch listeners.
            @Override
            public void onError(ConfigManagerError error) {
                if (configMeta.isDebug()) {
                    String errorMsg = "Error occured while fetching:" + error;
                }
                if (!forceFetch) {
                    notifyError(error);
                } else {
                    notifyError(error);
                    notifyForceFetchError(error);
                }
            }

            // notifyExperimentsLoaded records the fetch time; on a force fetch
            // notifyForceFetchSuccess records it again.
            @Override
            public void onSuccess() {
                configMeta.isDebug();
                if (!forceFetch) {
                    notifyExperimentsLoaded();
                } else {
                    notifyExperimentsLoaded();
                    notifyForceFetchSuccess();
                }
            }

            // Runs after success or error. It clears setupInProgress through notifySetupFinished
            // and then wakes threads on notifyLock so shared Config objects can see new data.
            @Override
            public void onFinished() {
                configMeta.isDebug();
                if (!forceFetch) {
                    notifySetupFinished();
                } else {
                    notifySetupFinished();
                    notifyForceFetchFinished();
                }
                notifyAllWaiters();
            }
        };
        scheduler.setStateDeliverCommand(Starting.class, fetchCommand, null);
    }

    private FetchCommand fetchCommand;

    /**
     * Uses the application's package name as the namespace.
     */
    @Override
    public Config getAppConfig() {
        return getDomainConfig(context.getPackageName());
    }

    @Override
    public Config getAppConfig(Config.CachePolicy policy) {
        return getDomainConfig(context.getPackageName(), policy);
    }

    @Override
    public Config getDomainConfig(String namespace) {
        return getDomainConfig(namespace, null);

    }

    /**
     * Blocks the calling thread, the main thread included, until the file-reader thread has called
     * markReady. Interrupts are swallowed and the loop keeps waiting. Each call returns a new
     * Config sharing snapShots and notifyLock.
     */
    @Override
    public Config getDomainConfig(String namespace, Config.CachePolicy policy) {
        synchronized (readyLock) {
            while (!ready) {
                try {
                    readyLock.wait();
                } catch (InterruptedException e) {
                    // Don't care
                }
            }
        }
        return new Config(context, namespace, notifyLock, snapShots);
    }

    private SnapShots snapShots;

    /**
     * The flags change at once on the calling thread, while listener callbacks run later on the
     * main thread.
     */
    private void notifySetupFinished() {
        setupFinished = true;
        setupInProgress = false;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (eventListeners) {
                    for (ConfigManagerEventListener listener : eventListeners) {
                        listener.onSetupFinished();
                    }
                }
            }
        });
    }

    /**
     * The fetch time is recorded immediately, before listeners are told on the main thread.
     */
    private void notifyExperimentsLoaded() {
        configMeta.recordTimeOfLastSuccessfulFetch(System.currentTimeMillis());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (eventListeners) {
                    for (ConfigManagerEventListener listener : eventListeners) {
                        listener.onLoadExperiments();
                    }
                }
            }
        });

    }

    private void notifyError(final ConfigManagerError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (eventListeners) {
                    for (ConfigManagerEventListener listener : eventListeners) {
                        listener.onError(error);
                    }
                }
            }
        });
    }

    /**
     * The list is not cleared here; notifyForceFetchFinished, which follows in onFinished, empties
     * it.
     */
    private void notifyForceFetchError(final ConfigManagerError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (forceFetchListeners) {
                    for (ConfigManagerForceFetchListener listener : forceFetchListeners) {
                        listener.onForceFetchError(error);
                    }
                }
            }
        });
    }

    /**
     * Clearing after onForceFetchFinished means the next forceRefresh that finds no cache starts a
     * new network fetch.
     */
    private void notifyForceFetchFinished() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (forceFetchListeners) {
                    for (ConfigManagerForceFetchListener listener : forceFetchListeners) {
                        listener.onForceFetchFinished();
                    }
                    forceFetchListeners.clear();
                }
            }
        });
    }

    private void notifyForceFetchSuccess() {
        configMeta.recordTimeOfLastSuccessfulFetch(System.currentTimeMillis());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (forceFetchListeners) {
                    for (ConfigManagerForceFetchListener listener : forceFetchListeners) {
                        listener.onForceFetchSuccess();
                    }
                }
            }
        });
    }

    /**
     * When opted in, it reports success and finish on the calling thread. Otherwise it finds the
     * YUID from the Y cookie and, on the executor, either queues the listener and fetches when no
     * cache exists for that YUID, or loads that cache as the latest snapshot, reports success
     * right away and still starts a background force fetch.
     */
    @Override
    public void forceRefresh(final ConfigManagerForceFetchListener listener) {
        // Don't force fetch if the user has opted in to bucket selection
        if (ConfigManagerImpl.getOptInStatus()) {
            if (listener != null) {
                listener.onForceFetchSuccess();
                listener.onForceFetchFinished();
            }
            return;
        }
        // Take the YUID from the Y cookie
        String yuid = "";
        for (HttpCookie cook : cookieStore.getCookies()) {
            if (cook.getName().equalsIgnoreCase("Y")) {
                yuid = Utils.getYUID(cook.getValue());
            }
        }
        final String yuidCopy = yuid;
        // The executor has a single thread, so refresh requests are handled one at a time in the
        // order they were submitted.
        executor.execute(new Runnable() {
            public void run() {
                // Reading cached experiments from JSON file
                String lastCachedPayload = IOUtils.readCachedExpByYUID(yuidCopy);
                if (Utils.isEmpty(lastCachedPayload)) {
                    // Adding listener
                    synchronized (forceFetchListeners) {
                        if (forceFetchListeners == null) {
                            forceFetchListeners = new ArrayList<>();
                        }
                        if (listener != null) {
                            forceFetchListeners.add(listener);
                        }
                        // Only the user to first call refresh makes the network call
                        if (forceFetchListeners.size() > 1) {
                            return;
                        }
                    }
                    fetchConfig(true, listener);
                } else {
                    // Mirrors loadSnapshots, but the result becomes the latest snapshot: defaults
                    // are not merged and _t is not updated.
                    HashMap<String, String> expMetaInfo = new HashMap<String, String>();

                    //Parse the data file. This can through an exception. If it does, clear the cache.
                    Parser parser = new Parser();
                    StringBuilder yCIdx = new StringBuilder();
                    HashMap<PropertyKey, Object> map = null;

                    try {
                        //Json Data file found
                        map = parser.parseJSONPayload(featureMetaTagProcessor, lastCachedPayload, yCIdx, expMetaInfo);
                    } catch (Exception e) {
                        increaseErrorCounter();
                        clearCache();
                        if (getAnalytics() != null) {
                            ConfigManagerError error = new ConfigManagerError(ConfigManagerError.Category.NOT_VALID_JSON,
                                    e.toString());
                            HashMap<String, Object> yAnalyticsMap = new HashMap<>();
                            yAnalyticsMap.put(Analytics.PARAM_DETAIL, new String("Cache file will be replaced with empty file"));
                            getAnalytics().logBadCacheEvent(error.getCode(), yAnalyticsMap);
                        }
                    }

                    if (map == null) map = new HashMap<>();
                    ExperimentsDataStore experimentsDataStore = new ExperimentsDataStore(map, expMetaInfo);
                    snapShots.setLatestSnapshot(experimentsDataStore);

                    analytics.setTestBatchParams(snapShots.getTestPP());
                    if (yCIdx.length() > 0) {
                        analytics.setBatchParams("_ycidx", yCIdx.toString());
                    }

                    //Notify Snapshots updated
                    if (listener != null) {
                        listener.onForceFetchSuccess();
                        listener.onForceFetchFinished();
                    }
                    // The follow-up fetch has no direct listener; its force-fetch callbacks go to
                    // whatever listeners are queued in forceFetchListeners.
                    fetchConfig(true, null);
                }
            }
        });
    }

    /**
     * In-memory copy of the YCONFIG_FILTER preferences, loaded in initialize and read by each
     * fetch's ParameterProvider.
     */
    private Hashtable<String, String> filterData = new Hashtable<>();

    /**
     * Returns "0" when no Experiments object exists; otherwise it asks Experiments for its change
     * index.
     */
    private String getLatestChangeIndex() {
        if (experiments == null) return "0";

        return experiments.getLatestChangeIndex();
    }

    /**
     * Wakes every thread waiting on the monitor that each Config shares.
     */
    private void notifyAllWaiters() {
        synchronized (notifyLock) {
            notifyLock.notifyAll();
        }
    }

    @Override
    public void setMinimumFetchInterval(long millis) {
        configMeta.setFetchInterval(millis);
    }

    @Override
    public void setIsDebug(boolean isDebug) {
        configMeta.setIsDebug(isDebug);
    }

    @Override
    public boolean isSetupFinished() {
        return setupFinished;
    }

    /**
     * Null is ignored, and duplicates are found by identity, so the same object is registered at
     * most once.
     */
    @Override
    public void registerListener(ConfigManagerEventListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (eventListeners) {
            final int len = eventListeners.size();

            // Don't add the listener if it's already there
            for (int i = 0; i < len; i++) {
                ConfigManagerEventListener check = eventListeners.get(i);
                if (check == listener) {
                    return;
                }
            }

            eventListeners.add(listener);
        }
    }

    /**
     * Removes the first identity match and stops; a null or unknown listener changes nothing.
     */
    @Override
    public void unregisterListener(ConfigManagerEventListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (eventListeners) {
            final int len = eventListeners.size();
            for (int i = 0; i < len; i++) {
                ConfigManagerEventListener check = eventListeners.get(i);
                if (check == listener) {
                    eventListeners.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Resolves both resource ids through the application context before delegating.
     */
    @Override
    public ConfigManager registerSdkIntoYconfig(int sdkNameResId, int sdkVersionResId) {
        return registerSdkIntoYconfig(context.getString(sdkNameResId), context.getString(sdkVersionResId));
    }

    /**
     * A pair with an empty name or version is silently skipped; it returns this so calls can be
     * chained.
     */
    @Override
    public ConfigManager registerSdkIntoYconfig(String sdkName, String sdkVersion) {
        if (!Util.isEmpty(sdkName) && !Util.isEmpty(sdkVersion)) {
            sdkInfos.add(new SdkInfo(sdkName, sdkVersion));
        }
        return this;
    }

    /**
     * Matches the resource value case-insensitively, and any unrecognized value falls back to
     * PRODUCTION. For example, "staging" gives STAGING and "qa" gives PRODUCTION.
     */
    private Environment resolveEnvironment() {
        String environmentVar = context.getString(R.string.TRAFFIC_SPLITTER_ENV);
        Environment environment = Environment.PRODUCTION;

        if (environmentVar == null) {
            environment = Environment.PRODUCTION;
        } else if (environmentVar.equalsIgnoreCase("PRODUCTION")) {
            environment = Environment.PRODUCTION;
        } else if (environmentVar.equalsIgnoreCase("STAGING")) {
            environment = Environment.STAGING;
        } else if (environmentVar.equalsIgnoreCase("DEV")) {
            environment = Environment.DEV;
        }

        return environment;
    }

    /**
     * Only later fetchConfig calls use it for the URL; the processor and experiments manager keep
     * the environment they were built with.
     */
    @Override
    public void setEnvironment(Environment env) {
        this.environment = env;
    }

    @Override
    public void setBuildEnvironment(Environment env) {
        featureMetaTagProcessor.setBuildEnvironment(env);
    }

    /**
     * Returns null until the file-reader thread has created experimentsManager.
     */
    public Map<String, Experiment> getExperiments() {
        if (experimentsManager != null) {
            return experimentsManager.getExperimentsMap();
        }
        return null;
    }

    public void selectVariant(String expName, String varName) {
        if (experimentsManager != null) {
            experimentsManager.selectVariant(expName, varName);
        }
    }

    public void loadAllExperimentsAndVariants() {
        if (experimentsManager != null) {
            experimentsManager.loadAllExperimentsAndVariants(transportFactory);
        }
    }

    private ExperimentsManager experimentsManager;

    private ExecutorService executor;

    /**
     * Skips the YUID cache lookup and listener queueing in forceRefresh and goes straight to a
     * forced fetch.
     */
    public void cautiouslyForceFetchNewConfig(ConfigManagerForceFetchListener listener) {
        fetchConfig(true, listener);
    }

    private static final String SHARED_PREF_FILTER = "YCONFIG_FILTER";

    /**
     * Every stored value is cast to String, as setFilterData writes them; a value of another type
     * would make the cast throw.
     */
    private Hashtable<String, String> loadFilterData() {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_FILTER, Context.MODE_PRIVATE);
        Map<String, ?> all = prefs.getAll();
        Hashtable<String, String> set = new Hashtable<String, String>();
        if (all != null) {
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                set.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return set;
    }

    /**
     * Copies each cookie except B into the static store, keeping only name and value under a null
     * URI. The full given store, B included, is then passed to HttpTransport.
     */
    @Override
    public void setCookies(CookieStore cookieStore) {
        if (cookieStore == null) return;
        synchronized (ConfigManagerImpl.cookieStore) {
            for (HttpCookie rawCook : cookieStore.getCookies()) {
                if (!"B".equalsIgnoreCase(rawCook.getName())) {
                    ConfigManagerImpl.cookieStore.add(null, new HttpCookie(rawCook.getName(), rawCook.getValue()));
                }
            }
        }
        HttpTransport.setCookies(cookieStore);
    }

    /**
     * Consulted by setup, which starts no fetch while experimentation is disabled.
     */
    @Override
    public void setExperimentationEnabled(boolean enabled) {
        configMeta.setExperimentationEnabled(enabled);
    }

    public ConfigManagerImpl(Context c) {
        analytics = new SnoopyAnalytics();
        initialize(c);
    }

    public ConfigManagerImpl(Context c, boolean useFlurryForAnalytics) {
        if (useFlurryForAnalytics) {
            analytics = new FlurryAnalytics();
        } else {
            analytics = new SnoopyAnalytics();
        }
        initialize(c);
    }

    /**
     * Order matters. The application context, Registry and IOUtils are set up before any file
     * access. The environment is resolved before the processor that receives it. Filter data is
     * loaded before any fetch can read it. Only then does the file-reader thread start.
     */
    private void initialize(final Context context) {
        if (context == null) {
            // Checked before getApplicationContext so a null context fails with a clear message.
            throw new IllegalArgumentException("Null context");
        }

        this.context = context.getApplicationContext();

        Registry reg = Registry.init(this.context, false);
        IOUtils.init(this.context);

        experimentsFileName = this.context.getPackageName() + ".experiments";
        configMeta = new ConfigMeta(this.context);
        reg.register(configMeta);
        this.scheduler = reg.getScheduler();

        transportFactory = new TransportFactory(this.context);
        sdkInfos = new ArrayList<>();
        // The SDK's own name and version go into sdkInfos first, ahead of any SDK registered
        // later.
        String ver = context.getString(R.string.YCONFIG_SDK_NAME);
        if (!Util.isEmpty(ver) && !Util.isEmpty("6.5.1")) sdkInfos.add(new SdkInfo(ver, "6.5.1"));
        environment = resolveEnvironment();
        featureMetaTagProcessor = new FeatureMetaTagProcessor(this.context, sdkInfos, environment);
        reg.register(featureMetaTagProcessor);
        experiments = new Experiments();
        reg.register(experiments);
        snapShots = new SnapShots();
        reg.register(snapShots);

        filterData = loadFilterData();

        // The single-thread executor serves forceRefresh.
        executor = Executors.newSingleThreadExecutor();

        // Lowers its own priority, reads the payload for the "latest" etag from the YUID mapping,
        // and builds the original snapshot. With no latest entry the payload is ""; if reading
        // throws it stays null.
        final Runnable fileReaderRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                } catch (Exception e) {
                    // Ignored
                }

                // Read in a separate thread.
                String lastCachedPayload = null;
                try {
                    JSONObject mappings = IOUtils.readYUIDMapping();
                    if (mappings == null) mappings = new JSONObject();

                    String latest = mappings.optString("latest");

                    if (!Util.isEmpty(latest)) {
                        lastCachedPayload = IOUtils.readCachedExpByEtag(latest);
                    } else {
                        lastCachedPayload = "";
                    }
                } catch (Exception e) {
                    increaseErrorCounter();
                }

                // If this constructor throws, defaultConfigManager stays null; the
                // getDefaultPayload call below then throws, loadSnapshots is skipped, and
                // markReady still runs.
                DefaultConfigManager defaultConfigManager = null;
                try {
                    defaultConfigManager = new DefaultConfigManager(ConfigManagerImpl.this.context);
                } catch (Exception e) {
                    increaseErrorCounter();
                }


                // Create the experiments manager
                experimentsManager = new ExperimentsManager(ConfigManagerImpl.this.context, configMeta, environment, sdkInfos, experiments, featureMetaTagProcessor);

                // attempting to opt in if not already done so
                if (IOUtils.doesBucketSlectionFileExist()) {
                    experimentsManager.setOriginalCache(lastCachedPayload);
                    optInSetup();
                    try {
                        // We want to load the opt in cache, instead of the etag cache
                        lastCachedPayload = IOUtils.readCachedExpByEtag("optin");
                    } catch (Exception e) {
                        // Not a big deal
                    } finally {
                        optedIn = true;
                    }
                }

                // markReady sits in finally, so a failed load never leaves getDomainConfig waiting
                // forever.
                try {
                    loadSnapshots(defaultConfigManager.getDefaultPayload(), lastCachedPayload);
                } catch (Exception e) {
                    increaseErrorCounter();
                } finally {
                    markReady();
                }
            }
        };

        // Run the file-read task on its own thread.
        new Thread(fileReaderRunnable, "YInitYConfigSDK").start();

        // Records when the manager was constructed, as epoch milliseconds, in the analytics batch.
        analytics.setBatchParams("_ycinit", String.valueOf(System.currentTimeMillis()));

        BCookieProvider cookieProvider = BCookieProviderFactory.getDefault(context);
        // Starts a B cookie refresh whose completion callback does nothing.
        cookieProvider.refresh(new BCookieProvider.CompletionCallback() {
            public void onCompleted(int status, BCookieProvider provider) {

            }
        });
    }

    /**
     * Sets the flag and notifies under the same lock that waiters check, so a waiter cannot miss
     * the signal between its check and its wait.
     */
    private void markReady() {
        synchronized (readyLock) {
            ready = true;
            readyLock.notifyAll();
        }
    }

    /**
     * Resets the _ycupdidx and _ycidx batch params to "0" when analytics exists; any exception is
     * only counted.
     */
    private void clearCache() {
        try {
            JSONObject emptyObj = new JSONObject("{ \"experiments\" : {} }");
            if (getAnalytics() != null) {
                getAnalytics().setBatchParams("_ycupdidx", "0");
                getAnalytics().setBatchParams("_ycidx", "0");
            }
        } catch (Exception e) {
            increaseErrorCounter();
        }
    }

    /**
     * Empty keys or values are ignored. The value is stored in memory and in preferences with
     * apply, which writes asynchronously, and it reaches the server on the next fetch.
     */
    @Override
    public void setFilterData(String key, String value) {
        if (Utils.isEmpty(key) || Utils.isEmpty(value)) {
            return;
        }

        filterData.put(key, value);
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_FILTER, Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public String getFilterData(String key) {
        return filterData.get(key);
    }

    /**
     * Removes the key from preferences regardless, and returns true only when a non-empty value
     * was held in memory.
     */
    @Override
    public boolean removeFilterData(String key) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_FILTER, Context.MODE_PRIVATE);
        prefs.edit().remove(key).apply();
        String oldValue = filterData.remove(key);
        return !Utils.isEmpty(oldValue);
    }

    /**
     * Returns the union of the meta info values from the original and latest snapshots with
     * duplicates removed. For example, original {e1:"g1"} and latest {e1:"g1", e2:"g2"} give g1
     * and g2 in set order.
     */
    @Override
    public List<String> getSelectedVariants() {
        if (snapShots == null) return new ArrayList<>();

        ExperimentsDataStore originalStore = snapShots.getOriginalSnapshot();
        Set<String> vars = new HashSet<>();
        if (originalStore != null && originalStore.getExperimentsMetaInfo() != null) {
            vars.addAll(originalStore.getExperimentsMetaInfo().values());
        }
        ExperimentsDataStore latestStore = snapShots.getLatestSnapshot();
        if (latestStore != null && latestStore.getExperimentsMetaInfo() != null) {
            vars.addAll(latestStore.getExperimentsMetaInfo().values());
        }
        return new ArrayList<>(vars);
    }

}
