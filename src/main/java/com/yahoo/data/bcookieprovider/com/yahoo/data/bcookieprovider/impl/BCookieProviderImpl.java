/*
 * Keeps one in-memory CookieData snapshot merged from several managers (B, AO, privacy, account
 * identifiers, the GooglePlayWrapper ad id) and from A cookies of ACookieProvider, and hands
 * copies to callers and observers. Provider state is read and written through runSync and
 * runAsync. A force refresh fans out through ForceRefreshRunnable and its helper callbacks, which
 * fill a ResultWrapper and, after four completions, run refreshTask to merge it into cookieData.
 * Cookie-dependent calls (getCookieData, setCookies, the guid methods) go through
 * cookiesAvailableQueue, which starts marked paused and is resumed by notifyObservers the first
 * time cookieData reports ready. Until then observers hear nothing.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import android.content.Context;
import android.os.Looper;

import com.quatador.mobile.privacy.IConsentListener;
import com.quatador.mobile.privacy.PrivacyManager;
import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.evnolin.mobile.acookieprovider.ACookieChangeObserver;
import com.evnolin.mobile.acookieprovider.ACookieData;
import com.evnolin.mobile.acookieprovider.ACookieProvider;
import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.ExecutorQueue;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.data.bcookieprovider.internal.Constants;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.internal.ResultWrapper;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;

/**
 * Registers itself as ACookieChangeObserver in the constructor, so A cookie changes arrive through
 * onACookieChange.
 */
public class BCookieProviderImpl extends Actor implements BCookieProvider, ACookieChangeObserver {

    public static final String VERSION_NUMBER = "0.0.1";
    public static final String TAG = "BCookieProvider";
    /**
     * Changed only inside runSync. That way addCookieChangeObserver adds an observer and queues
     * its first notification in one step.
     */
    protected List<OnCookieChangeObserver> mObservers;

    private Context context;
    /**
     * The current merged snapshot. It is package-private because the helper runnables and
     * callbacks read it and replace it. Each update assigns a new CookieData rather than editing
     * fields.
     */
    CookieData cookieData = new CookieData();
    private DiskCache diskCache;
    BCookie bCookieManager;
    PrivacyCookie privacyCookieManager;
    GooglePlayWrapper googlePlayHandler;
    AccountIdentifiers accountIdentifiersManager;
    AOCookie aoCookieManager;
    Properties config;
    /**
     * Holds the cookie-dependent work. queuePaused mirrors whether it has been resumed and flips
     * to false only once, inside notifyObservers.
     */
    private DeferredQueue cookiesAvailableQueue;
    private boolean queuePaused;

    /**
     * Latches to true the first time cookieData.isReady() holds; checkCookiesReady never sets it
     * back.
     */
    private boolean cookiesReady = false;
    /**
     * Callbacks of refresh calls waiting for the current round. ForceRefreshRunnable starts the
     * managers only when at most one is queued, and refreshTask answers them all and then clears
     * the list.
     */
    ArrayList<CompletionCallback> pendingCallbacks = new ArrayList<>();

    private InternalCallback.PrivacyCookieChangeCallback privacyCookieCallback;
    private IConsentListener consentListener;


    /**
     * Set by the account-identifier callbacks and copied into every CookieData this class builds.
     * The argument's own values are never used for these.
     */
    String guid = "";
    String elsid = "";
    String esid = "";
    private String guidSecret = "";
    String gdprComplianceValue = "";
    /**
     * Replaced by the privacy callbacks; it is null-checked wherever a cookie store is filled.
     */
    List<HttpCookie> privacyCookies = new ArrayList<>();
    private Map<String, HttpCookie> extraCookies = new HashMap<>();
    /**
     * aCookiesForAllTlds is the set last fetched from ACookieProvider, and notifyObservers also
     * uses it as a fetched-once marker. knownACookies is what buildCookieData adds to each store.
     */
    private Set<ACookieData> aCookiesForAllTlds;
    private Set<ACookieData> knownACookies = new HashSet<>();

    private ACookieProvider aCookieProvider;

    /**
     * Initialize the BCookieProvider with an empty configuration
     *
     * @param context The context from android that is needed to run BCookieProvider
     */
    public BCookieProviderImpl(Context context) {
        this(context, new Properties());
    }

    /**
     * Initialize the BCookieProvider
     *
     * @param context The context from android that is needed to run BCookieProvider
     * @param config  The property list that holds configuration values
     */
    public BCookieProviderImpl(Context context, Properties config) {
        // Passing null managers makes the full constructor build every manager itself.
        this(context, config, null, null, null, null, null, null);
    }

    public BCookieProviderImpl(Context context, Properties config, BCookie bcookie, AOCookie aoCookie,
                               GooglePlayWrapper googlePlayWrapper, PrivacyCookie privacyCookie, ExecutorQueue executorQueue,
                               AccountIdentifiers accountIdentifiers) {

        // A caller-supplied ExecutorQueue is used as is; otherwise the provider creates its own.
        super("BCookieProvider constructor", executorQueue != null ? executorQueue : new ExecutorQueue("Executor queue for bcookie provider", 30));
        this.context = context;
        // The null check can only follow super(...), which Java requires first; a null context
        // ends construction with IllegalArgumentException.
        if (this.context == null) {
            throw new IllegalArgumentException("Context should not be null");
        }
        mObservers = new ArrayList<>();
        this.cookiesAvailableQueue = createDeferredQueue("CookiesAvailable deferred queue");
        // Stays paused until notifyObservers first sees ready cookies.
        this.queuePaused = true;
        this.config = config;
        String READ_BLACK_LIST[] = {"ao", "AO", "B", "b", "OOC", "ooc", "A1", "a1", "A1S", "a1s", "A3", "a3"};

        // Injected managers are used only when all five are given. If any one is null, all five
        // are built fresh and the given ones are dropped. In the injected case diskCache stays
        // null, which getCachedCookieData checks.
        if (bcookie == null || aoCookie == null || googlePlayWrapper == null || privacyCookie == null || accountIdentifiers == null) {
            diskCache = new DiskCache(target, context, new BufferedReaderWrapper());
            this.googlePlayHandler = new GooglePlayWrapper(target, context);
            this.aoCookieManager = new AOCookie(target, diskCache, config);
            this.bCookieManager = new BCookie(target, diskCache, context.getApplicationContext());
            this.privacyCookieManager = new PrivacyCookie(target, context, diskCache);
            this.accountIdentifiersManager = new AccountIdentifiers(target, diskCache, context);
        } else {
            this.aoCookieManager = aoCookie;
            this.bCookieManager = bcookie;
            this.googlePlayHandler = googlePlayWrapper;
            this.privacyCookieManager = privacyCookie;
            this.accountIdentifiersManager = accountIdentifiers;
        }

        final BCookieProviderImpl provider = this;

        // Handles privacy cookie changes outside a force refresh. The new OOC value and cookie
        // list are applied on the actor, cookieData is rebuilt so its store holds them, and every
        // observer is told.
        privacyCookieCallback = new InternalCallback.PrivacyCookieChangeCallback() {
            @Override
            public void omCompleted(int err, String oocValue, final List<HttpCookie> list) {
                provider.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        gdprComplianceValue = oocValue;
                        privacyCookies = list;

                        cookieData = buildCookieData(cookieData);
                        notifyObservers(null);
                    }
                });
            }
        };

        // A consent change asks privacyCookieManager for fresh privacy info, which comes back
        // through privacyCookieCallback.
        consentListener = new IConsentListener() {
            @Override
            public void onConsentChanged() {
                // Refresh the OOC Cookie
                privacyCookieManager.privacyInfoChange(privacyCookieCallback);
            }
        };
        PrivacyManager.registerClient(this);
        PrivacyTrapsManager.with(context).registerConsentListener(consentListener, null);

        // getInstance may return null, so the observer is added only when a provider exists.
        // buildCookieData and notifyObservers guard on the same null.
        aCookieProvider = ACookieProvider.getInstance(context);
        if (aCookieProvider != null) {
            aCookieProvider.addACookieChangeObserver(this);
        }
    }

    // Gives the helper runnables of this package access to the private cookie data builder
    static CookieData rebuildCookieData(BCookieProviderImpl provider, CookieData data) {
        return provider.buildCookieData(data);
    }

    // Gives the helper runnables of this package access to the private observer notification
    static void notifyCookieObservers(BCookieProviderImpl provider, OnCookieChangeObserver observer) {
        provider.notifyObservers(observer);
    }

    @Override
    public void addCookieChangeObserver(OnCookieChangeObserver observer) {
        if (null == observer) {
            //ignore for null observer
            return;
        }

        final OnCookieChangeObserver observerForRunnable = observer;
        // The observer is added, and a notification for it alone is queued. That notification is
        // dropped while the queue is paused, so an observer added early first hears of cookies on
        // the next broadcast.
        runSync(new Runnable() {
            @Override
            public void run() {
                mObservers.add(observerForRunnable);
                notifyObservers(observerForRunnable);
            }
        });

    }

    @Override
    public void addDomain(String domain) {

    }

    @Override
    public CookieData getCachedCookieData() {
        // diskCache is null only when all managers were injected. In that case an empty CookieData
        // is returned instead of failing.
        if (null == diskCache) {
            Logger.e(TAG, "BCookie provider not initialized");
            return new CookieData();
        }

        return diskCache.getCachedCookieData();
    }


    public boolean getConfigOptout() {
        // A one-element array carries the answer out of the runnable; the code reads it right
        // after runSync returns.
        final boolean[] result = new boolean[1];
        runSync(new Runnable() {
            @Override
            public void run() {
                String optOutValue = config.getProperty("ConfigOptionTargetingOptOut", "0");
                // Case-insensitive: "1", "true" or "TRUE" give true. The default "0", or any other
                // text such as "yes", gives false.
                if (optOutValue.equalsIgnoreCase("1") || optOutValue.equalsIgnoreCase("true")) {
                    result[0] = true;
                } else {
                    result[0] = false;
                }
            }
        });
        return result[0];
    }

    @Override
    public CookieData getCookieData() {
        // This call blocks: it may wait on a refresh and on the paused queue, so the main looper
        // is refused.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("Get cookie data should not be triggered from main ui thread");
        }

        final boolean[] ready = new boolean[1];
        runSync(new Runnable() {
            @Override
            public void run() {
                ready[0] = checkCookiesReady();
            }
        });

        // Starts a force refresh without a callback. The build below is queued on
        // cookiesAvailableQueue, so it runs only after that queue has been resumed.
        if (!ready[0]) {
            refresh(null);
        }

        final CookieData[] data = new CookieData[1];
        cookiesAvailableQueue.runSync(new Runnable() {
            @Override
            public void run() {
                // Returns a new object from buildCookieData, whose store also holds the known A
                // cookies.
                data[0] = buildCookieData(cookieData);
            }
        });

        return data[0];
    }

    @Override
    public String getGDPRComplianceHeaderName() {
        return "X-OOC";
    }

    @Override
    public String getGDPRComplianceHeaderValue() {
        // Read directly, without runSync. It holds the OOC value last set by a privacy callback
        // and starts empty.
        return gdprComplianceValue;
    }

    @Override
    public Map<String, String> getIdentifiers() {
        final Map<String, String> map = new HashMap<>();
        final CookieData[] cache = new CookieData[1];

        // Takes the snapshot reference through runSync. The bcookie falls back to the disk cache
        // when the live snapshot has none, and the map stays empty if neither has one.
        runSync(new Runnable() {
            @Override
            public void run() {
                cache[0] = cookieData;
            }
        });

        if (null != cache[0].bCookie) {
            map.put("bcookie", cache[0].bCookie.getValue());
        } else {
            CookieData cacheData = getCachedCookieData();
            if (cacheData != null) {
                HttpCookie bCookie = cacheData.bCookie;
                if (null != bCookie) {
                    map.put("bcookie", bCookie.getValue());
                }
            }
        }

        return map;
    }

    @Override
    public boolean isGDPRCompliant() {
        if (null == context) {
            return false;
        } else {
            return PrivacyTrapsManager.with(context).isGDPR();
        }
    }

    @Override
    public void onACookieChange(@NotNull ACookieData cookieData) {
        // Rather than applying only the passed cookie, it fetches the whole per-TLD set again,
        // replaces knownACookies with it, and tells every observer.
        runAsync(new Runnable() {
            @Override
            public void run() {
                aCookiesForAllTlds = aCookieProvider.getACookieForAllTLDs();
                knownACookies.clear();
                knownACookies.addAll(aCookiesForAllTlds);
                notifyObservers(null);
            }
        });
    }

    @Override
    public void refresh(final CompletionCallback callback) {

        // Collects the results of this round's branches. A field left null, or mBCookieSource left
        // 0, means that branch reported nothing and the current value is kept.
        final ResultWrapper wrapper = new ResultWrapper();
        final BCookieProviderImpl provider = this;
        // Runs once per round, after the fourth branch completes, and merges wrapper into
        // cookieData.
        Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "Async force refresh finished");
                // changed turns true at the first differing field and is never reset; later fields
                // are still copied over.
                boolean changed = false;
                HttpCookie aoCookie = cookieData.aoCookie;
                HttpCookie bCookie = cookieData.bCookie;
                Boolean optedOut = cookieData.isOptedOut;
                String aim = cookieData.adInterestManagerValue;
                Boolean limitTracking = cookieData.limitAdTracking;
                String advertiserId = cookieData.advertiserId;
                String hashedAdvertiserId = cookieData.hashedAdvertiserId;
                String androidId = cookieData.androidId;
                String hashedMacAddress = cookieData.hashedMacAddress;
                String hashedAndroidId = cookieData.hashedAndroidId;
                String deviceId = cookieData.deviceId;
                int bCookieSource = cookieData.bCookieSource;
                Boolean configOptedOut = cookieData.isConfigOptedOut;
                String OOCCookie = cookieData.oocCookie;

                // Unlike the other fields, the B cookie is replaced only when Utils.isCookieSame
                // says it differs.
                if (wrapper.mBCookie != null && !Utils.isCookieSame(wrapper.mBCookie, bCookie)) {
                    changed = true;
                    bCookie = wrapper.mBCookie;
                }

                if (wrapper.mAOCookie != null) {
                    if (!changed && !Utils.isCookieSame(wrapper.mAOCookie, aoCookie)) {
                        changed = true;
                    }
                    aoCookie = wrapper.mAOCookie;
                }

                // An ad id of "abc" stores "abc" and Utils.toSHA1("abc"). An empty ad id stores ""
                // for both rather than hashing an empty string.
                if (wrapper.mAdId != null) {
                    if (!changed && !wrapper.mAdId.equals(advertiserId)) {
                        changed = true;
                    }
                    advertiserId = wrapper.mAdId;
                    if (Utils.isEmpty(advertiserId)) {
                        hashedAdvertiserId = "";
                    } else {
                        hashedAdvertiserId = Utils.toSHA1(advertiserId);
                    }
                }

                if (wrapper.mLimitAdTracking != null) {
                    if (!changed && !wrapper.mLimitAdTracking.equals(limitTracking)) {
                        changed = true;
                    }
                    limitTracking = wrapper.mLimitAdTracking;
                }

                if (wrapper.mOptout != null) {
                    if (!changed && !wrapper.mOptout.equals(optedOut)) {
                        changed = true;
                    }
                    optedOut = wrapper.mOptout;
                }

                if (wrapper.mAIM != null) {
                    if (!changed && !wrapper.mAIM.equals(aim)) {
                        changed = true;
                    }
                    aim = wrapper.mAIM;
                }

                if (wrapper.mAndroidId != null) {
                    if (!changed && !wrapper.mAndroidId.equals(androidId)) {
                        changed = true;
                    }
                    androidId = wrapper.mAndroidId;
                    if (Utils.isEmpty(androidId)) {
                        hashedAndroidId = "";
                    } else {
                        hashedAndroidId = Utils.toSHA1(androidId);
                    }
                }


                if (wrapper.mDI != null) {
                    if (!changed && !wrapper.mDI.equals(deviceId)) {
                        changed = true;
                    }
                    deviceId = wrapper.mDI;
                }

                // 0 marks an unset source, so a returned source of 0 can never overwrite the
                // current one.
                if (wrapper.mBCookieSource != 0) {
                    if (!changed && wrapper.mBCookieSource != bCookieSource) {
                        changed = true;
                    }
                    bCookieSource = wrapper.mBCookieSource;
                }

                if (wrapper.mConfigOptout != null) {
                    if (!changed && !wrapper.mConfigOptout.equals(configOptedOut)) {
                        changed = true;
                    }
                    configOptedOut = wrapper.mConfigOptout;
                }

                if (wrapper.mOOCCookie != null) {
                    if (!changed && !wrapper.mOOCCookie.equals(OOCCookie)) {
                        changed = true;
                    }
                    OOCCookie = wrapper.mOOCCookie;
                }

                // A new CookieManager gives an empty store holding only the AO, B, privacy and
                // extra cookies. The A cookies are added by buildCookieData when data leaves the
                // provider.
                CookieManager cookieManager = new CookieManager();
                CookieStore store = cookieManager.getCookieStore();
                if (null != aoCookie) {
                    store.add(null, aoCookie);
                }

                if (null != bCookie) {
                    store.add(null, bCookie);
                }

                if (null != privacyCookies) {
                    for (HttpCookie val : privacyCookies) {
                        store.add(null, val);
                    }
                }

                for (HttpCookie val : extraCookies.values()) {
                    store.add(null, val);
                }

                // guid, elsid, esid and gdprComplianceValue come from provider fields, which the
                // account-identifier and privacy branches have already updated in this round.
                cookieData = new CookieData(bCookie, aoCookie,
                        optedOut, aim, limitTracking,
                        advertiserId, hashedAdvertiserId, androidId,
                        hashedAndroidId, deviceId, bCookieSource,
                        configOptedOut, hashedMacAddress,
                        guid, elsid, esid, guidSecret, gdprComplianceValue, store);

                //Trigger the completion callback
                if (pendingCallbacks != null) {
                    Logger.d(TAG, "Force refresh finished. Callback triggered.");
                    // Every waiting caller gets status 0, including those that joined while this
                    // round ran. Clearing afterwards lets the next refresh start a new round.
                    for (CompletionCallback cb : pendingCallbacks) {
                        cb.onCompleted(0, provider);
                    }
                }

                pendingCallbacks.clear();
                //Notify the observers
                if (changed) {
                    notifyObservers(null);
                }
            }
        };

        // Runs async. It queues the callback and starts the managers only if no other round is
        // already waiting.
        Runnable refreshRunnable = new ForceRefreshRunnable(this, callback, this, wrapper, refreshTask);
        runAsync(refreshRunnable);
    }

    @Override
    public void removeCookieChangeObserver(final OnCookieChangeObserver observer) {
        if (null == observer) {
            //ignore for null observer
            return;
        }

        runSync(new Runnable() {
            @Override
            public void run() {
                mObservers.remove(observer);
            }
        });
    }

    @Override
    public void removeDomain(String domain) {

    }

    @Override
    public void removeGuid(final CompletionCallback completionCallback) {
        // The guid-changing calls run on cookiesAvailableQueue, so they wait until cookies were
        // first ready.
        Runnable task = new RemoveGuidRunnable(this, completionCallback, this);
        cookiesAvailableQueue.runAsync(task);
    }

    @Override
    public void setCookies(final HttpCookie bcookie, final HttpCookie aoCookie, final CompletionCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // advertiserId is read when the task runs, not when setCookies is called, and is
                // passed to the B cookie set.
                applySetCookies(bcookie, aoCookie, callback, cookieData.advertiserId);
            }
        };
        cookiesAvailableQueue.runAsync(task);
    }

    @Override
    public void setGuidWithElsid(String guid, String elsid, CompletionCallback completionCallback) {
        Runnable task = new ElsidGuidRunnable(this, guid, elsid, completionCallback, this);
        cookiesAvailableQueue.runAsync(task);
    }

    @Override
    public void setGuidWitheSid(String guid, String eSid, CompletionCallback completionCallback) {
        Runnable task = new EsidGuidRunnable(this, guid, eSid, completionCallback, this);
        cookiesAvailableQueue.runAsync(task);
    }

    /**
     * The new config takes effect for later getConfigOptout calls and for
     * LimitAdTrackingRefreshRunnable in later refresh rounds.
     */
    public void updateConfig(final Properties newConfig) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                config = newConfig;
            }
        });
    }

    @Override
    public void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("Refresh without callback should not be triggered from main ui thread");
        }

        // A one-permit Semaphore works as a latch. The first acquire takes the permit, the
        // callback returns it, and the second acquire waits until then. Trace: permits go 1 to 0,
        // the callback releases back to 1, and the second acquire takes it to 0 and returns. If
        // the callback runs first, the second acquire returns at once.
        final Semaphore mutex = new Semaphore(1);
        mutex.acquireUninterruptibly(1);
        refresh(new CompletionCallback() {
            @Override
            public void onCompleted(int statusCode, BCookieProvider provider) {
                mutex.release(1);
            }
        });


        mutex.acquireUninterruptibly(1);
        Logger.d(TAG, "All force refresh finished");
    }

    /**
     * Sets the B and AO cookies in parallel. countCheck collects one completion per cookie, and
     * the second completion schedules applyTask. validBCookieAdId goes to the B cookie manager
     * along with the cookie.
     */
    private void applySetCookies(final HttpCookie bcookie, final HttpCookie aoCookie, final CompletionCallback callback, final String validBCookieAdId) {
        final ResultWrapper wrapper = new ResultWrapper();
        final int[] countCheck = new int[1];

        final BCookieProviderImpl provider = this;

        // Merges like refreshTask, but only for the B cookie, the AO cookie, AIM and both opt-out
        // flags. Ad id, device and hash fields stay as they are.
        final Runnable applyTask = new Runnable() {
            @Override
            public void run() {
                boolean changed = false;
                HttpCookie aoCookie = cookieData.aoCookie;
                HttpCookie bCookie = cookieData.bCookie;
                Boolean optedOut = cookieData.isOptedOut;
                String aim = cookieData.adInterestManagerValue;
                Boolean limitTracking = cookieData.limitAdTracking;
                String advertiserId = cookieData.advertiserId;
                String hashedAdvertiserId = cookieData.hashedAdvertiserId;
                String androidId = cookieData.androidId;
                String hashedMacAddress = cookieData.hashedMacAddress;
                String hashedAndroidId = cookieData.hashedAndroidId;
                String deviceId = cookieData.deviceId;
                int bCookieSource = cookieData.bCookieSource;
                Boolean configOptedOut = cookieData.isConfigOptedOut;

                if (wrapper.mBCookie != null && !Utils.isCookieSame(wrapper.mBCookie, bCookie)) {
                    changed = true;
                    bCookie = wrapper.mBCookie;
                }

                if (wrapper.mAOCookie != null) {
                    if (!changed && !Utils.isCookieSame(wrapper.mAOCookie, aoCookie)) {
                        changed = true;
                    }
                    aoCookie = wrapper.mAOCookie;
                }

                if (wrapper.mAIM != null) {
                    if (!changed && !wrapper.mAIM.equals(aim)) {
                        changed = true;
                    }
                    aim = wrapper.mAIM;
                }

                if (wrapper.mOptout != null) {
                    if (!changed && !wrapper.mOptout.equals(optedOut)) {
                        changed = true;
                    }
                    optedOut = wrapper.mOptout;
                }

                if (wrapper.mConfigOptout != null) {
                    if (!changed && !wrapper.mConfigOptout.equals(configOptedOut)) {
                        changed = true;
                    }
                    configOptedOut = wrapper.mConfigOptout;
                }

                CookieManager cookieManager = new CookieManager();
                CookieStore store = cookieManager.getCookieStore();
                if (null != aoCookie) {
                    store.add(null, aoCookie);
                }

                if (null != bCookie) {
                    store.add(null, bCookie);
                }

                if (null != privacyCookies) {
                    for (HttpCookie val : privacyCookies) {
                        store.add(null, val);
                    }
                }

                for (HttpCookie val : extraCookies.values()) {
                    store.add(null, val);
                }

                cookieData = new CookieData(bCookie, aoCookie, optedOut, aim, limitTracking, advertiserId, hashedAdvertiserId, androidId, hashedAndroidId, deviceId, bCookieSource, configOptedOut, hashedMacAddress, guid, elsid, esid, guidSecret, gdprComplianceValue, store);

                if (null != callback) {
                    Logger.d(TAG, "External Cookie set callback triggered");

                    // Status 0 only when both cookies were set. For example, a B cookie that was
                    // set with an AO cookie that was rejected reports 1.
                    if (wrapper.mIsAOCookieSet && wrapper.mIsBCookieSet) {
                        callback.onCompleted(0, provider);
                    } else {
                        callback.onCompleted(1, provider);
                    }
                }

                if (changed) {
                    notifyObservers(null);
                }
            }
        };


        bCookieManager.setCookieWithCallback(bcookie, new InternalCallback.InternalBCookieSetCallback() {
            @Override
            public void onCompleted(int err, String oldBCookie) {
                // Error 0 stores the returned value. Error 4 means the given B cookie was
                // rejected, and it is counted without a retry. Any other error runs a full
                // refresh, then tries the set once more and counts only after that second attempt.
                if (err == 0) {
                    wrapper.mIsBCookieSet = true;
                    wrapper.mBCookie = Utils.generateHTTPCookieObject("B", oldBCookie, Constants.ONE_YR_SECONDS);
                } else if (err == 4) {
                    Logger.d(TAG, "Incoming bcookie is not valid. Will not try to refresh the google play ad id");
                } else {
                    refresh(new CompletionCallback() {
                        @Override
                        public void onCompleted(int errCode, BCookieProvider bCookieProvider) {
                            // The retry reads cookieData.advertiserId at that moment, after the
                            // refresh may have updated it.
                            bCookieManager.setCookieWithCallback(bcookie, new InternalCallback.InternalBCookieSetCallback() {
                                                                     @Override
                                                                     public void onCompleted(int errCode, String oldBcookie) {
                                                                         if (errCode == 0) {
                                                                             wrapper.mIsBCookieSet = true;
                                                                             wrapper.mBCookie = Utils.generateHTTPCookieObject("B", oldBcookie, Constants.ONE_YR_SECONDS);
                                                                             Logger.d(TAG, "Successfully set bcookie after 2nd attempt");
                                                                         }

                                                                         // Counted whether or not the second attempt
                                                                         // succeeded, so applyTask still runs and reports
                                                                         // status 1 on failure.
                                                                         Logger.d(TAG, "BCookie set callback triggered");
                                                                         synchronized (countCheck) {
                                                                             countCheck[0]++;
                                                                             if (countCheck[0] == 2) {
                                                                                 provider.runAsync(applyTask);
                                                                             }
                                                                         }
                                                                     }
                                                                 }, cookieData.advertiserId
                            );
                        }
                    });
                    return;
                }

                Logger.d(TAG, "BCookie set callback triggered");
                synchronized (countCheck) {
                    countCheck[0]++;
                    if (countCheck[0] == 2) {
                        provider.runAsync(applyTask);
                    }
                }
            }
        }, validBCookieAdId);


        aoCookieManager.setCookieWithCallback(aoCookie, new InternalCallback.InternalAOCookieSetCallback() {
            @Override
            public void onCompleted(int err, String newCookieValue, String aim, boolean optOut, boolean configOptOut) {
                // On failure the wrapper fields stay null, so applyTask keeps the current AO, AIM
                // and opt-out values.
                if (err == 0) {
                    wrapper.mIsAOCookieSet = true;
                    wrapper.mAOCookie = Utils.generateHTTPCookieObject("AO", newCookieValue, Constants.ONE_YR_SECONDS);
                    wrapper.mAIM = aim;
                    wrapper.mOptout = optOut;
                    wrapper.mConfigOptout = configOptOut;
                }

                Logger.d(TAG, "AOCookie set callback triggered");
                synchronized (countCheck) {
                    countCheck[0]++;
                    if (countCheck[0] == 2) {
                        provider.runAsync(applyTask);
                    }
                }
            }
        });
    }

    /**
     * Once cookieData has been ready one time, this keeps returning true without checking again.
     */
    private boolean checkCookiesReady() {
        //this is the precondition, aka,  cookies are all available

        if (cookiesReady) {
            return true;
        }

        if (!cookieData.isReady()) {
            return false;
        }

        cookiesReady = true;

        return cookiesReady;
    }

    /**
     * The work is always queued with runAsync. A null argument broadcasts to every observer;
     * otherwise only the given observer is told.
     */
    private void notifyObservers(final OnCookieChangeObserver cookieChangeObserver) {
        final BCookieProviderImpl provider = this;
        runAsync(new Runnable() {
            @Override
            public void run() {

                Logger.d(TAG, "Cookie did change notification received");

                // On the first ready check, the deferred queue is resumed and the A cookies are
                // loaded, unless onACookieChange has loaded them already.
                if (checkCookiesReady()) {
                    if (queuePaused) {
                        cookiesAvailableQueue.resume();
                        if (aCookiesForAllTlds == null && aCookieProvider != null) {
                            aCookiesForAllTlds = aCookieProvider.getACookieForAllTLDs();
                            knownACookies.addAll(aCookiesForAllTlds);
                        }

                        queuePaused = false;
                        Logger.d(TAG, "Cookies available queue resumed");
                    }
                }

                if (queuePaused) {
                    Logger.d(TAG, "Cookies available queue is still paused");
                    return; // No observers are allowed to know the cookies
                }

                // Each notification gets a new CookieData object from buildCookieData rather than
                // the live cookieData reference.
                CookieData data = buildCookieData(cookieData);

                if (null == cookieChangeObserver) {

                    for (OnCookieChangeObserver observer : mObservers) {
                        Logger.d(TAG, "Going through the external observers to send out notifications");
                        observer.onCookieChanged(provider, data);
                    }
                } else {
                    cookieChangeObserver.onCookieChanged(provider, data);
                }

            }
        });
    }

    /**
     * Copies the value fields of the given data but not its cookie store. It builds a new store
     * from the AO and B cookies, the privacy and extra cookies and, when an ACookieProvider
     * exists, the A1 and A3 cookies of each known A cookie. Identifier fields come from the
     * provider, not from the argument.
     */
    private CookieData buildCookieData(CookieData newCookieValue) {
            HttpCookie aoCookie = newCookieValue.aoCookie;
            HttpCookie bCookie = newCookieValue.bCookie;
            Boolean optedOut = newCookieValue.isOptedOut;
            String aim = newCookieValue.adInterestManagerValue;
            Boolean limitTracking = newCookieValue.limitAdTracking;
            String advertiserId = newCookieValue.advertiserId;
            String hashedAdvertiserId = newCookieValue.hashedAdvertiserId;
            String androidId = newCookieValue.androidId;
            String hashedMacAddress = newCookieValue.hashedMacAddress;
            String hashedAndroidId = newCookieValue.hashedAndroidId;
            String deviceId = newCookieValue.deviceId;
            int bCookieSource = newCookieValue.bCookieSource;
            Boolean configOptedOut = newCookieValue.isConfigOptedOut;

            CookieManager cookieManager = new CookieManager();
            CookieStore store = cookieManager.getCookieStore();
            if (null != aoCookie) {
                store.add(null, aoCookie);
            }

            if (null != bCookie) {
                store.add(null, bCookie);
            }

            if (null != privacyCookies) {
                for (HttpCookie val : privacyCookies) {
                    store.add(null, val);
                }
            }

            for (HttpCookie val : extraCookies.values()) {
                store.add(null, val);
            }

            if (aCookieProvider != null) {
                if (knownACookies != null) {
                    for (ACookieData aCookie : knownACookies) {
                        store.add(null, aCookie.getA1CookieHttpCookie());
                        store.add(null, aCookie.getA3CookieHttpCookie());
                    }
                }
            }

            return new CookieData(bCookie, aoCookie, optedOut, aim, limitTracking,
                    advertiserId, hashedAdvertiserId, androidId, hashedAndroidId,
                    deviceId, bCookieSource, configOptedOut, hashedMacAddress, guid, elsid, esid, guidSecret,
                    gdprComplianceValue, store);
    }
}
