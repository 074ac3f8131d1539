/*
 * Holds one process-wide analytics dispatcher that turns app calls into events and hands them to
 * analytics providers. start() reads a typed parameter map, sets up the cookie manager, builds a
 * Yi13n provider and then a Flurry provider into the tracker list, and registers activity
 * lifecycle callbacks. Events pass through routeEvent or deliverEvent: the parameters are copied,
 * the container type and state come from the lifecycle generator, each event gets the next
 * sequential id, and it goes to every provider whose id shares a bit with the target mask. Global
 * params set before start are buffered and replayed once the trackers exist. Screen-view events
 * delivered to the Yi13n provider also notify Observable observers, including the
 * EventStateTracker registered during start.
 */
package com.quatador.mobile.analytics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.flurry.android.Consent;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryModule;
import com.quatador.mobile.analytics.performance.PerformanceUtil;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Singleton class for dispatching the 'Event' sent to
 * {@link AnalyticsProvider} objects present in {@link YSNSnoopy#trackers}.
 */
class YSNSnoopy extends Observable implements EventSinkFlag, EventSinkMarker
{
    /**
     * Guards only the creation of the singleton in getInstance; the synchronized instance methods
     * lock on the instance itself instead.
     */
    private static final Object LOCK = new Object();
    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly built
     * object to another thread.
     */
    private static volatile YSNSnoopy instance = null;
    /**
     * Becomes true only at the end of a start that ran on the main thread; isStarted reads it
     * without a lock, hence volatile.
     */
    private volatile boolean started = false;

    /**
     * Null until start assigns it. While it is null, isStarted returns false instead of throwing.
     */
    YSNEnvironment environment;
    private boolean locationEnabled = false;
    private boolean optOutTargeting = false;
    private YSNLogLevel logLevel = YSNLogLevel.YSNLogLevelNone;
    private boolean delayFlush = false;
    private boolean flurryPulse = false;
    private boolean includeBgSessionsAsDAUs = false;
    private long spaceId = 0;
    private List<FlurryModule> flurryModules;
    private Consent consent;

    /**
     * Built by start with the Yi13n provider first and the Flurry provider second, so every
     * dispatch loop reaches providers in that order.
     */
    private List<AnalyticsProvider> trackers;

    /**
     * Supplies the id of each built event, starting at 0; atomic so events logged from different
     * threads never share an id.
     */
    private AtomicLong eventCounter = new AtomicLong(0);

    /**
     * Buffers for global params set before start; flushPendingParams replays their entries to each
     * provider once the trackers exist.
     */
    private Map<String, Integer> integerParams = new ConcurrentHashMap<>();
    private Map<String, String> stringParams = new ConcurrentHashMap<>();

    /**
     * Created near the end of start. While it is null, the event builders fall back to the APP
     * container type and the LAUNCHING state.
     */
    private YSNAppLifecycleEventGenerator lifecycleGenerator;

    /**
     * Its string form is set as the "flavor" string param on the Yi13n provider only.
     */
    protected YSNFlavor flavor;

    /**
     * toString gives the short lower-case name, e.g. DOGFOOD yields "dogfood".
     */
    enum YSNFlavor {
        DEVELOPMENT("dev"),
        DOGFOOD("dogfood"),


        PRODUCTION("prod");

        private String name;

        YSNFlavor(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * DEVELOPMENT also makes isStarted throw before start and enables the bcookie debug event at
     * the end of start.
     */
    enum YSNEnvironment {
        DEVELOPMENT("dev"),
        DOGFOOD("dogfood"),


        PRODUCTION("prod");

        private String name;

        YSNEnvironment(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Levels are compared by getVal, so a check of ">= Basic" is true for both Basic (1) and
     * Verbose (2).
     */
    enum YSNLogLevel {
        YSNLogLevelNone(0),
        YSNLogLevelBasic(1),
        YSNLogLevelVerbose(2);

        private Integer val;

        YSNLogLevel(int i) {
            this.val = i;
        }

        int getVal() {
            return this.val;
        }
    }

    /**
     * Describes the event type
     */
    enum YSNEventType {
        /**
         * routeEvent chooses a dispatch path from this value; LIFECYCLE events are dropped there.
         */
        STANDARD, SCREENVIEW, LIFECYCLE, TIMED_START, TIMED_END, NOTIFICATION, CLICK
    }

    /**
     * Describes the event trigger type
     */
    enum YSNEventTrigger {
        /**
         * toString returns the lower-case trigger text, e.g. ROTATE_SCREEN gives "rotate_screen".
         */
        LIFECYCLE("lifecycle"),
        SCROLL("scroll"),
        SWIPE("swipe"),
        ZOOM("zoom"),
        ROTATE_SCREEN("rotate_screen"),
        TAP("tap"),
        CLICK("click"),
        SCREEN_VIEW("screenview"),
        NOTIFICATION("notification"),
        UNCATEGORIZED("uncategorized");

        final String trigger;

        YSNEventTrigger(String trigger) {
            this.trigger = trigger;
        }

        @Override
        public String toString() {
            return this.trigger;
        }
    }

    enum YSNTelemetryEventType {
        YSNTelemetryEventTypeTimeable(1),
        YSNTelemetryEventTypeNetworkComm(2),
        YSNTelemetryEventTypeParse(3),
        YSNTelemetryEventTypeViewRender(4),
        YSNTelemetryEventTypeImageDownload(5);

        protected final int val;

        YSNTelemetryEventType(int i) {
            this.val = i;
        }

        int getVal() {
            return this.val;
        }

        /**
         * Maps 1 through 5 to their constants; any other value, e.g. 0 or 9, yields ImageDownload,
         * the same as 5.
         */
        static YSNTelemetryEventType typeForVal(int val) {
            switch (val) {
                case 1:
                    return YSNTelemetryEventTypeTimeable;
                case 2:
                    return YSNTelemetryEventTypeNetworkComm;
                case 3:
                    return YSNTelemetryEventTypeParse;
                case 4:
                    return YSNTelemetryEventTypeViewRender;
                case 5:
                    return YSNTelemetryEventTypeImageDownload;
                default:
                    return YSNTelemetryEventTypeImageDownload;
            }
        }
    }

    /**
     * Private, so getInstance is the only way to obtain the dispatcher.
     */
    private YSNSnoopy() {

    }

    /**
     * Synchronized and guarded by started, so it runs its setup at most once after it succeeds.
     * StartParams.create fills every boolean key, which lets the primitive boolean fields below be
     * unboxed from the map.
     */
    synchronized void start(@NonNull StartParams startParams) throws ClassCastException {
        if (this.started) return;

        if (startParams == null) {
            throw new IllegalArgumentException("$NPY" + " started with invalid parameters");
        }

        // Each get returns the value stored under its typed key.
        Application app = startParams.get(ParamKeys.applicationKey);
        this.spaceId = startParams.get(ParamKeys.spaceIdKey);
        String flurryKey = startParams.get(ParamKeys.flurryKey);
        String appVersion = startParams.get(ParamKeys.appVersionKey);
        this.environment = startParams.get(ParamKeys.environmentKey);
        this.flavor = startParams.get(ParamKeys.flavorKey);
        this.locationEnabled = startParams.get(ParamKeys.locationKey);
        this.optOutTargeting = startParams.get(ParamKeys.optOutTargetingKey);
        this.logLevel = startParams.get(ParamKeys.logLevelKey);
        this.delayFlush = startParams.get(ParamKeys.delayFlushKey);
        this.flurryPulse = startParams.get(ParamKeys.flurryPulseKey);
        this.flurryModules = startParams.get(ParamKeys.flurryModulesKey);
        this.includeBgSessionsAsDAUs = startParams.get(ParamKeys.includeBgSessionsKey);
        this.consent = startParams.get(ParamKeys.consentKey);

        // A new list on every attempt, so a start that returned early leaves no providers behind
        // for the next attempt.
        trackers = new ArrayList<>();

        final Context context = app.getApplicationContext();

        // Runs before the main-thread check, so the cookie manager is configured even when start
        // returns early below.
        initBCookie(context);

        // Timing starts here and ends once the Yi13n provider is in the list; the elapsed
        // milliseconds are stored as "i13NInit".
        final long i13nTime = SystemClock.elapsedRealtime();
        // Off the main thread, start logs the error and returns with started still false; fields
        // read above keep their values, and a later call on the main thread can run the setup
        // again.
        if (!isOnMainThread()) {
            AnalyticsUtils.logError(new IllegalStateException("Start method not called on Main thread!"), this.environment);
            return;
        }

        // Add EventStateTracker to track event state
        this.addObserver(EventStateTracker.getInstance());

        // Add Yi13n Provider
        AnalyticsProvider yiProvider = new Yi13nProvider(app, context, this.spaceId, this.environment,
                this.locationEnabled, this.logLevel, delayFlush);

        // Set on the provider before it joins the list, so it is not part of the buffered params
        // that flushPendingParams replays.
        yiProvider.setStringParam("flavor", this.flavor.toString());

        trackers.add(yiProvider);
        PerformanceUtil.setExtraCustomParams("i13NInit", SystemClock.elapsedRealtime() - i13nTime);

        final long flurryInitStart = SystemClock.elapsedRealtime();
        // Add Flurry Provider
        FlurryProvider flurryProvider = new FlurryProvider(context, flurryKey, this.logLevel, this.environment,
                this.flurryPulse, appVersion, flurryModules, this.locationEnabled, this.includeBgSessionsAsDAUs,
                consent);
        trackers.add(flurryProvider);
        // Records only the Flurry provider's construction time as "FlurryInit".
        PerformanceUtil.setExtraCustomParams("FlurryInit", SystemClock.elapsedRealtime()-flurryInitStart);

        // Report
        new PartnerReporter(context, trackers, this.environment, this.logLevel, flurryKey);

        // turn on flag
        this.started = true;

        // flush out all global params
        flushPendingParams();

        // By this point started is true and the buffered params are already flushed; the generator
        // shares the same tracker list for its lifecycle events.
        lifecycleGenerator = new YSNAppLifecycleEventGenerator(trackers, context, this.logLevel);
        // Registering the callbacks lets the generator follow activity transitions; reportAppStart
        // then reports the launch itself.
        app.registerActivityLifecycleCallbacks(lifecycleGenerator.newLifecycleHandler());

        // App is starting
        lifecycleGenerator.reportAppStart();

        // Reads the private preferences file in which an install referrer may have been stored
        // under "INSTALL_REFERRER".
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.yahoo.mobile.client.android.snoopy.partner", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        // Report install referrer, if any.
        final String referrer = sharedPreferences.getString("INSTALL_REFERRER", null);
        // Because started is already true, setGlobalParam sends "referrer" straight to every
        // provider instead of buffering it.
        if (referrer != null) {
            YSNSnoopy.getInstance().setGlobalParam("referrer", referrer);
        }
        // Only with log level Basic or Verbose in the DEVELOPMENT environment is the bcookie
        // fetched asynchronously and logged as a debug event.
        if (this.logLevel.getVal() >= YSNLogLevel.YSNLogLevelBasic.getVal()
                && this.environment == YSNEnvironment.DEVELOPMENT) {
            BCookieManager.fetchBCookie(new BCookieManager.CookieCallback() {
                @Override
                public void onResult(String bcookie, YSNSnoopyError error) {
                    Map<String, Object> bcookieMap = new HashMap<>();
                    // A missing bcookie is put as an explicit null, so the event always carries a
                    // "bcookie" key.
                    if (bcookie != null) {
                        bcookieMap.put("bcookie", bcookie);
                    } else {
                        bcookieMap.put("bcookie", null);
                    }
                    // Targets 3 reaches any provider whose id shares bit 0 or bit 1 with the mask.
                    YSNSnoopy.getInstance().logTypedEvent("bcookie", 0, YSNSnoopy.YSNEventType.STANDARD, false, bcookieMap, null, 3, null);
                }
            });
        }
    }

    /**
     * In the DEVELOPMENT environment, use before start throws IllegalStateException; otherwise it
     * returns false, and callers silently drop the call.
     */
    private boolean isStarted() {
        if (!this.started && environment == YSNEnvironment.DEVELOPMENT)
            throw new IllegalStateException("$NPY has not been initialized!");
        else if (!this.started)
            return false;
        return true;
    }


    /**
     * Replays integers first and then strings. The buffers are not cleared, so each entry is sent
     * once per flush.
     */
    private void flushPendingParams() {
        for (Map.Entry<String, Integer> entry : integerParams.entrySet()) {
            dispatchIntegerParam(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, String> entry : stringParams.entrySet()) {
            dispatchStringParam(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Double-checked locking: the first null test skips the lock once the instance exists, and the
     * second test stops two threads that both passed the first one from each creating an instance.
     */
    static YSNSnoopy getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new YSNSnoopy();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the current value and then increments it, so the first event gets id 0 and the next
     * gets 1.
     */
    long nextEventId() {
        return eventCounter.getAndIncrement();
    }

    /**
     * False before start creates the lifecycle generator.
     */
    boolean isInForeground() {
        return (lifecycleGenerator != null && lifecycleGenerator.isForeground());
    }

    /**
     * True only when the calling thread's looper is the main looper; threads without a looper get
     * null and so return false.
     */
    @VisibleForTesting
    public boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Forwards the pair to each tracker in list order; flushPendingParams and
     * setIntegerGlobalParam after start both end here.
     */
    @VisibleForTesting
    void dispatchIntegerParam(String key, Integer val) {
        for (AnalyticsProvider tracker : trackers) {
            tracker.setIntParam(key, val);
        }
    }

    @VisibleForTesting
    void dispatchStringParam(String key, String val) {
        for (AnalyticsProvider tracker : trackers) {
            tracker.setStringParam(key, val);
        }
    }

    /**
     * Passes the opt-out flag as the text "true" or "false"; when called from start, the flag
     * already holds the value from the start params. The elapsed time is stored as
     * "BCookieProviderInit".
     */
    @VisibleForTesting
    public void initBCookie(Context context) {
        final long beginBcookie = SystemClock.elapsedRealtime();
        Properties bcookieProperties = new Properties();
        bcookieProperties.setProperty("ConfigOptionTargetingOptOut", String.valueOf(this.optOutTargeting));
        BCookieManager.start(BCookieProviderFactory.getConfiguredDefault(context, bcookieProperties), null);
        PerformanceUtil.setExtraCustomParams("BCookieProviderInit", SystemClock.elapsedRealtime() - beginBcookie);
    }


    /**
     * Chooses a delivery path by event type; the parameters each path drops or rewrites are noted
     * at each case.
     */
    void routeEvent(String event, YSNEventType type, long interval, boolean hasUserContext,
                    Map<String, Object> eventParams, List<Map<String, String>> appParams,
                    int targets, String locationHint, YSNEventTrigger trigger, List<String> tags, Map<String, Object> clickParams) {

        switch (type) {
            case TIMED_START:
                // Timed starts carry no app params or click params, and recordDuration is always
                // passed as true.
                this.startTimedEvent(event, interval, hasUserContext, eventParams, targets, true, locationHint, trigger, tags);
                break;
            case TIMED_END:
                // Timed ends take no interval or app params; endTimedEvent builds them with an
                // interval of 0.
                this.endTimedEvent(event, hasUserContext, eventParams, targets, locationHint, trigger, tags);
                break;
            case STANDARD:
            case SCREENVIEW:
                this.deliverEvent(event, interval, type, hasUserContext, eventParams,
                        appParams, targets, locationHint, trigger, tags, clickParams);
                break;
            // LIFECYCLE events are not delivered from here at all.
            case LIFECYCLE://relevant triggers are to be set by component triggering the lifecycle event
                break;
            case NOTIFICATION:
                // An UNCATEGORIZED trigger becomes NOTIFICATION, while any other trigger is kept;
                // click params are dropped for notifications.
                this.deliverEvent(event, interval, type, hasUserContext, eventParams,
                        appParams, targets, locationHint,
                        trigger == YSNEventTrigger.UNCATEGORIZED?YSNEventTrigger.NOTIFICATION:trigger, tags, null);
                break;
            // Reached by CLICK events, which is how logClickEvent's click params get to
            // deliverEvent.
            default:
                this.deliverEvent(event, interval, type, hasUserContext, eventParams,
                        appParams, targets, locationHint, trigger, tags, clickParams);
                break;
        }
    }

    /**
     * The trigger comes from the type: NOTIFICATION maps to the NOTIFICATION trigger and every
     * other type to UNCATEGORIZED. No tags or click params are sent.
     */
    void logTypedEvent(String event, long interval, YSNEventType type, boolean hasUserContext,
                       Map<String, Object> eventParams, List<Map<String, String>> appParams,
                       int targets, String locationHint) {
        this.deliverEvent(event, interval, type, hasUserContext, eventParams, appParams,
                targets, locationHint, type == YSNEventType.NOTIFICATION ? YSNEventTrigger.NOTIFICATION : YSNEventTrigger.UNCATEGORIZED, null, null);
    }

    /**
     * Validates the event, fills in its context, builds a SnoopyEvent through EventStateTracker
     * and hands it to the matching providers.
     */
    void deliverEvent(String event, long interval, YSNEventType type, boolean hasUserContext,
                      Map<String, Object> eventParams, List<Map<String, String>> appParams,
                      int targets, String locationHint, YSNEventTrigger trigger, List<String> tags, Map<String, Object> clickParams) {
        if (null == event) {
            return;
        }

        //cannot log events without instance first
        if (!this.isStarted())
            return;

        // Names with the "app_" prefix are reserved for lifecycle events, so an event such as
        // "app_launch" returns here and reaches no provider.
        if (event.startsWith("app_")) {
            final String errStr = "The event " + event + " cannot be logged. Please remove the prefix 'app_' from your event name. All event names starting with 'app_' are reserved for system and lifecycle events.";
            return;
        }

        // We need a non-null event params so clone through copyMap
        Map<String, Object> processedEventParams = (eventParams == null) ? new HashMap<String, Object>() : copyMap(eventParams);

        // Used as is when the lifecycle generator does not exist yet, as during early start.
        String containerType = YSNContainer.ContainerType.APP.toString();
        String containerState = YSNAppLifecycleEventGenerator.ContainerState
                .LAUNCHING.toString();

        if (null != lifecycleGenerator) {
            containerType = lifecycleGenerator.getContainerType();
            containerState = lifecycleGenerator.getContainerState();
        }

        // Notification events always get the NOTIFICATION container type, whatever the generator
        // reports.
        if (type == YSNEventType.NOTIFICATION) {
            containerType = YSNContainer.ContainerType.NOTIFICATION.toString();
        }

        // no targets given: fall back to the default target mask
        int processedTargets = targets == 0 ? 2 : targets;

        // An id is taken even when no tracker matches the mask, so ids seen by providers may have
        // gaps.
        SnoopyEvent currentEvent = EventStateTracker.getInstance().buildEvent(type, event, interval,
                processedEventParams, appParams, hasUserContext, containerType, containerState,
                locationHint, nextEventId(), trigger, tags, clickParams);

        // dispatch event to respective providers
        for (AnalyticsProvider tracker : trackers) {
            // Bit test against the provider id, e.g. a provider with id 1 is skipped by mask 2 (1
            // & 2 = 0) but receives events for mask 3.
            if ((tracker.getId() & processedTargets) != 0) {
                tracker.track(currentEvent);
                // Observers hear of a screen view only after the Yi13n provider has tracked it,
                // and not at all when the mask excludes that provider.
                if (tracker instanceof Yi13nProvider) {
                    notifyScreenView(currentEvent);
                }
            }
        }
    }

    /**
     * Unlike deliverEvent, the mask is used as given, with no default, so targets 0 reaches no
     * provider.
     */
    void startTimedEvent(String event, long interval, boolean hasUserContext,
                         Map<String, Object> eventParams, int targets, boolean recordDuration, String locationHint, YSNEventTrigger trigger, List<String> tags) {
        if (null == event) {
            return;
        }

        //cannot log events without instance first
        if (!this.isStarted())
            return;

        if (event.startsWith("app_")) {
            return;
        }

        // We need a non-null event params so clone through copyMap
        Map<String, Object> processedEventParams = eventParams == null ? new HashMap<String, Object>() : copyMap(eventParams);

        String containerType = YSNContainer.ContainerType.APP.toString();
        String containerState = YSNAppLifecycleEventGenerator.ContainerState
                .LAUNCHING.toString();

        if (null != lifecycleGenerator) {
            containerType = lifecycleGenerator.getContainerType();
            containerState = lifecycleGenerator.getContainerState();
        }

        TimedEvent currentEvent = new TimedEvent(YSNEventType.TIMED_START, event,
                interval, processedEventParams, true, containerType, containerState, locationHint, nextEventId(), trigger, tags);
        // The event is started before any provider sees it.
        currentEvent.start();

        // dispatch event
        for (AnalyticsProvider tracker : trackers) {
            if ((tracker.getId() & (targets)) != 0) {
                tracker.track(currentEvent);
            }
        }
    }

    /**
     * Mirrors startTimedEvent; the end event is built with interval 0 and uses the given mask with
     * no default.
     */
    void endTimedEvent(String event, boolean hasUserContext,
                       Map<String, Object> eventParams, int targets, String locationHint, YSNEventTrigger trigger, List<String> tags) {
        if (null == event) {
            return;
        }

        //cannot log events without instance first
        if (!this.isStarted())
            return;

        if (event.startsWith("app_")) {
            return;
        }

        // We need a non-null event params so clone through copyMap
        Map<String, Object> processedEventParams = eventParams == null ? new HashMap<String, Object>() : copyMap(eventParams);

        String containerType = YSNContainer.ContainerType.APP.toString();
        String containerState = YSNAppLifecycleEventGenerator.ContainerState
                .LAUNCHING.toString();

        if (null != lifecycleGenerator) {
            containerType = lifecycleGenerator.getContainerType();
            containerState = lifecycleGenerator.getContainerState();
        }

        TimedEvent currentEvent;
        currentEvent = new TimedEvent(YSNEventType.TIMED_END, event, 0, processedEventParams,
                true, containerType, containerState, locationHint, nextEventId(), trigger, tags);

        // dispatch event
        for (AnalyticsProvider tracker : trackers) {
            if ((tracker.getId() & (targets)) != 0) {
                tracker.track(currentEvent);
            }
        }
    }

    /**
     * Shares the instance monitor with start, so a call from another thread waits until start
     * finishes. The keys "tsrc", "_pnr" and "_dtr" go to Yi13nHolder whether or not start has run;
     * other keys are dispatched or buffered.
     */
    synchronized void setGlobalParam(String key, String param) {
        if (key != null && key.equals("tsrc")) {
            // Set the download partner
            Yi13nHolder.getInstance().setDownloadPartner(param);
        } else if (key != null && key.equals("_pnr")) {
            Yi13nHolder.getInstance().setDownloadReferrer(param);
        } else if (key != null && key.equals("_dtr")) {
            Yi13nHolder.getInstance().setDownloadDistributor(param);
        } else if (key != null && key.equals("prop")) {
            // "prop" is accepted only as an integer through setGlobalIntegerParam; here it is
            // neither dispatched nor buffered.
            if (this.logLevel.getVal() >= YSNLogLevel.YSNLogLevelBasic.getVal()) {
                final String errorMessage = "Global param " + key + " not set! The value should be an Integer";
            }
        } else {
            if (isStarted()) {
                dispatchStringParam(key, param);
            } else {
                // Before start, a null or empty key or value is discarded rather than buffered,
                // e.g. ("lang", "") is lost; after start, values pass through as given.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(param)) {
                    this.stringParams.put(key, param);
                }
            }
        }
    }

    /**
     * The string-only keys are refused, and "prop" goes to Yi13nHolder as the property. Other keys
     * are dispatched after start or buffered before it, where ConcurrentHashMap throws
     * NullPointerException on a null key or value.
     */
    synchronized void setGlobalIntegerParam(String key, Integer param) {
        if (key != null && (key.equals("tsrc") || key.equals("_pnr") || key.equals("_dtr"))) {
            if (this.logLevel.getVal() >= YSNLogLevel.YSNLogLevelBasic.getVal()) {
                final String errorMessage = "Global param " + key + " not set! The value should be an String";
            }
        } else if (key != null && key.equals("prop")) {
            Yi13nHolder.getInstance().setOneTrackProperty(param);
        } else {
            if (isStarted()) {
                dispatchIntegerParam(key, param);
            } else {
                this.integerParams.put(key, param);
            }
        }
    }

    /**
     * setChanged is required because Observable.notifyObservers does nothing unless the changed
     * flag is set; events other than SCREENVIEW never notify.
     */
    private void notifyScreenView(SnoopyEvent currentEvent) {
        if (currentEvent.type == YSNEventType.SCREENVIEW) {
            setChanged();
            notifyObservers(currentEvent);
        }
    }

    /**
     * Goes straight to Yi13nHolder with no started check and bypasses the tracker list.
     */
    void logLocation(@NonNull Location inputLocation, @Nullable Map<String, String> params) {
        Yi13nHolder.getInstance().logLocation(inputLocation, params);
    }

    /**
     * A null type counts as ImageDownload. Each remaining value maps to the YI13N telemetry type
     * of the same name, and the call is logged when the log level is at least Basic.
     */
    public void logTelemetry(YSNTelemetryEventType type, String jsonString) {
        if (!this.isStarted())
            return;

        YI13N.TelemetryEventType yi13NTelemetryType = YI13N.TelemetryEventType.TelemetryEventTypeImageDownload;

        if (null == type) {
            type = YSNTelemetryEventType.YSNTelemetryEventTypeImageDownload;
        }

        switch (type) {
            case YSNTelemetryEventTypeImageDownload:
                yi13NTelemetryType = YI13N.TelemetryEventType.TelemetryEventTypeImageDownload;
                break;
            case YSNTelemetryEventTypeNetworkComm:
                yi13NTelemetryType = YI13N.TelemetryEventType.TelemetryEventTypeNetworkComm;
                break;
            case YSNTelemetryEventTypeParse:
                yi13NTelemetryType = YI13N.TelemetryEventType.TelemetryEventTypeParse;
                break;
            case YSNTelemetryEventTypeTimeable:
                yi13NTelemetryType = YI13N.TelemetryEventType.TelemetryEventTypeTimeable;
                break;
            case YSNTelemetryEventTypeViewRender:
                yi13NTelemetryType = YI13N.TelemetryEventType.TelemetryEventTypeViewRender;
                break;
        }

        Yi13nHolder.getInstance().logTelemetry(yi13NTelemetryType, jsonString);
        if (this.logLevel.getVal() >= YSNLogLevel.YSNLogLevelBasic.getVal()) {
            StringBuilder stringBuilder = new StringBuilder("Telemetry - ");
            stringBuilder.append("TelemetryType: ").append(yi13NTelemetryType).append(", ").append("TelemetryJSON: ").append(jsonString);
            EventLog.addLogLine(stringBuilder.toString());
        }
    }

    /**
     * Sends the event straight to Yi13nHolder with pct as the sampling percentage, skipping the
     * tracker list and the event id counter.
     */
    public void logDirectEvent(String eventName, Map<String, Object> pageParams, int pct, String locationHint) {
        if (!this.isStarted())
            return;

        // The page params are converted into the Yi13n form before sending; logDirectDebug
        // receives both forms.
        PageParams yi13nPageParams = AnalyticsUtils.toPageParams(pageParams);

        Yi13nHolder.getInstance().logDirectEvent(eventName, yi13nPageParams, pct, locationHint);

        logDirectDebug(eventName, yi13nPageParams, pageParams, pct);
    }

    /**
     * Sent as a CLICK with the CLICK trigger and user context set; tsec becomes the interval,
     * attributes the event params and locations the click params, with mask 3.
     */
    public void logClickEvent(long tsec, Map<String, Object> attributes, Map<String, Object> locations){
        routeEvent("clickEvent", YSNEventType.CLICK, tsec, true, attributes,
                null, 3, null,
                YSNEventTrigger.CLICK, null, locations);
    }

    /**
     * e.g. a space id of 12345 gives "12345".
     */
    @NonNull
    String getSpaceIdString() {
        return Long.toString(spaceId);
    }

    /**
     * Applies only to the Flurry agent; no other provider is told the user id.
     */
    public void setUserId(String userId) {
        FlurryAgent.setUserId(userId);
    }

    /**
     * Any non-null Criteria enables location reporting whatever its settings, and null disables
     * it.
     */
    public void setLocationCriteria(Criteria locationCriteria) {
        // The vendor library takes no criteria, only whether to report location at all.
        FlurryAgent.setReportLocation(locationCriteria != null);
    }

    /**
     * Only writes a line when the log level is Basic or Verbose; the line shows the original map's
     * text when the converted params are non-null.
     */
    private void logDirectDebug(String eventName, PageParams yi13nPageParams, Map<String, Object> pageParams, int pct) {
        if (this.logLevel.getVal() >= YSNLogLevel.YSNLogLevelBasic.getVal()) {
            StringBuilder stringBuilder = new StringBuilder("LogDirect - ");
            stringBuilder.append("EventName: ").append(eventName).
                    append(", PageParams: ").append(yi13nPageParams == null ? null : pageParams.toString()).
                    append(", SamplingPercentage: ").append(pct);
            EventLog.addLogLine(stringBuilder.toString());
        }
    }

    /**
     * Shallow copy: later changes to the caller's map do not affect the event, but the values
     * themselves are shared.
     */
    private Map<String, Object> copyMap(Map<String, Object> p) {
        return new HashMap<>(p);
    }

    /**
     * An interface that contains all the key used to start Snoopy tracking.
     */
    interface ParamKeys {
        /**
         * Each key's text also appears in the NullPointerException message that StartParams.put
         * throws for a null value.
         */
        TypeSafeMap.Key<Application> applicationKey = TypeSafeMap.Key.with("application");
        TypeSafeMap.Key<Long> spaceIdKey = TypeSafeMap.Key.with("spaceid");
        TypeSafeMap.Key<String> flurryKey = TypeSafeMap.Key.with("flurrykey");
        TypeSafeMap.Key<String> appVersionKey = TypeSafeMap.Key.with("appversion");
        TypeSafeMap.Key<YSNEnvironment> environmentKey = TypeSafeMap.Key.with("environment");
        TypeSafeMap.Key<YSNFlavor> flavorKey = TypeSafeMap.Key.with("flavor");
        TypeSafeMap.Key<Boolean> locationKey = TypeSafeMap.Key.with("location");
        TypeSafeMap.Key<Boolean> optOutTargetingKey = TypeSafeMap.Key.with("optOutTargeting");
        TypeSafeMap.Key<YSNLogLevel> logLevelKey = TypeSafeMap.Key.with("loglevel");
        TypeSafeMap.Key<Boolean> flurryPulseKey = TypeSafeMap.Key.with("flurryPulse");
        TypeSafeMap.Key<Boolean> delayFlushKey = TypeSafeMap.Key.with("delayFlush");
        TypeSafeMap.Key<List<FlurryModule>> flurryModulesKey = TypeSafeMap.Key.with("flurryModules");
        TypeSafeMap.Key<Boolean> includeBgSessionsKey = TypeSafeMap.Key.with("includeBgSessionsAsDAUs");
        TypeSafeMap.Key<Consent> consentKey = TypeSafeMap.Key.with("consent");
        TypeSafeMap.Key<Boolean> logLifeCycleEventsKey = TypeSafeMap.Key.with("logLifeCycleEvents");
    }

    /**
     * A StartParams is used to hold the directive and key values for initiating the analytics module.
     */
    static class StartParams extends TypeSafeMap {

        /**
         * Private, so create is the only way to obtain start params with their defaults filled in.
         */
        private StartParams() {
        }

        /**
         * Fills the required values and production defaults, with every flag false and log level
         * None; callers change them by putting new values before start.
         */
        static StartParams create(@NonNull Application application, @NonNull String flurryApiKey, @IntRange(from = 1) long spaceId) {
            final StartParams startParams = new StartParams();
            startParams.put(ParamKeys.applicationKey, application);
            startParams.put(ParamKeys.flurryKey, flurryApiKey);
            startParams.put(ParamKeys.spaceIdKey, validateSpaceId(spaceId));

            startParams.put(ParamKeys.environmentKey, YSNEnvironment.PRODUCTION);
            startParams.put(ParamKeys.flavorKey, YSNFlavor.PRODUCTION);
            startParams.put(ParamKeys.locationKey, false);
            startParams.put(ParamKeys.optOutTargetingKey, false);
            startParams.put(ParamKeys.logLevelKey, YSNLogLevel.YSNLogLevelNone);
            startParams.put(ParamKeys.flurryPulseKey, false);
            startParams.put(ParamKeys.delayFlushKey, false);
            startParams.put(ParamKeys.includeBgSessionsKey, false);
            startParams.put(ParamKeys.logLifeCycleEventsKey, false);
            return startParams;
        }

        /**
         * Rejects null values with a message naming the key, e.g. "consent cannot be null", so
         * start never reads a stored null.
         */
        @Override
        public <T> T put(Key<T> key, T value) {
            if (value == null)
                throw new NullPointerException(String.format("%s cannot be null", key.value));

            return super.put(key, value);
        }

        /**
         * Negative ids throw IllegalArgumentException; any other value, including 0, is returned
         * unchanged.
         */
        private static long validateSpaceId(long spaceId) {
            if (spaceId < 0)
                throw new IllegalArgumentException("SpaceId should be a non-zero positive number!");
            return spaceId;
        }

    }
}
