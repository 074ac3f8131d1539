package com.yahoo.mobile.client.share.crashmanager;

import android.annotation.SuppressLint;
import android.app.Application;

import com.quatador.mobile.privacy.PrivacyManager;
import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the Crash Manager library.
 *
 * <p>The YCrashManager class provides methods to report crashes, report custom errors and track
 * basic app behaviours in addition to others. Please refer to the specific descriptions for
 * details. This class must be used for initialization, which is the one-time registration of the
 * crash-catching mechanism.
 */
public class YCrashManager {
    /**
     * The Crash Manager library version number.
     */
    public static final String SDK_VERSION_NUMBER = "4.2.0";
    /**
     * Holds the singleton instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static class YCrashManagerHolder {
        /**
         * Created when getInstance first loads the holder class. The JVM's class initialization
         * makes this lazy and thread-safe without any locking. The lint suppression covers the
         * Application the instance keeps, which lives as long as the process.
         */
        private static final YCrashManager instance = new YCrashManager();
    }

    /**
     * Initializes Crash Manager. This is the one-time registration of crash catching mechanism. It
     * is not necessary to call this method more than once for a specific application.
     *
     * <p>Default Crash Manager configurations are defined for initialization. Call
     * YCrashManager.init(Application app, String appId, YCrashManagerConfig config) to override
     * default Crash Manager configurations.
     *
     * <p>In addition to crash reports and other features, enables native unwinder to provide
     * selected information about native crashes. </p>
     *
     * @param app application context.
     * @param appId application ID in Crash Manager Server; must not be null or empty.
     */
    public static void initialize(Application app, String appId) {
        YCrashManager.getInstance().startWithDefaultConfig(app, appId);
    }

    /**
     * Initializes Crash Manager. This is the one-time registration of crash catching mechanism. It
     * is not necessary to call this method more than once for a specific application.
     *
     * <p>Default Crash Manager configurations are defined for initialization. Call
     * YCrashManager.init(Application app, String appId, YCrashManagerConfig config) to override
     * default Crash Manager configurations.
     *
     * @param app application context.
     * @param appId application ID in Crash Manager Server; must not be null or empty.
     * @param nativeEnabled if {@code true} native crash reporting will be enabled as well.
     */
    public static void initialize(Application app, String appId, boolean nativeEnabled) {
        YCrashManager.getInstance().startWithNativeFlag(app, appId, nativeEnabled);
    }

    /**
     * Initializes Crash Manager. This is the one-time registration of crash catching mechanism. It
     * is not necessary to call this method more than once for a specific application; further
     * calls are ignored once Crash Manager is started.
     *
     * <p>The {@link YCrashManagerConfig} allows you to configure the Crash Manager library. </p>
     *
     * @param app the application context
     * @param appId application ID in Crash Manager Server; must not be null or empty.
     * @param config see {@link YCrashManagerConfig}
     */
    public static void initialize(Application app, String appId, YCrashManagerConfig config) {
        YCrashManager.getInstance().startWithConfig(app, appId, config);
    }

    /**
     * Returns the Crash Manager instance.
     *
     * @return Crash Manager instance.
     */
    public static YCrashManager getInstance() {
        return YCrashManagerHolder.instance;
    }

    /**
     * Checks if the YCrashManager library is started.
     *
     * @return yes if the library is started; otherwise, no.
     */
    public static boolean isStarted() {
        return YCrashManager.getInstance().hasStarted();
    }

    /**
     * Indicates whether the application crashed just prior to the current load.
     *
     * @return true if the application crashed just prior to current load
     * @throws InterruptedException
     */
    public static boolean didCrashOnLastLoad() throws InterruptedException {
        // Returns false without waiting when Crash Manager is not started. Otherwise the answer
        // comes from the report sender's initial scan.
        return YCrashManager.getInstance().didCrashOnLastLoadImpl();
    }

    /**
     * Gets the unique installation ID for the application.
     *
     * @return the unique installation ID for the application, or null if the    YCrashManager has
     *     not yet been started.
     */
    public static String getInstallationId() {
        return YCrashManager.getInstance().getInstallationIdImpl();
    }

    /**
     * Indicates whether YCrashManager is started.
     *
     * @return true if YCrashManager is started; otherwise, false.
     */
    public boolean isCrashManagerStarted() {
        return YCrashManager.getInstance().hasStarted();
    }

    /**
     * Starts YCrashManager with default configurations.
     *
     * @param application the application context for which YCrashManager is initializing.
     * @param appId the application id for which YCrashManager is initializing.
     */
    public void init(Application application, String appId) {
        // The constructor is private, so the only instance is the holder's. These instance methods
        // and the static initialize methods reach the same start path.
        YCrashManager.getInstance().startWithDefaultConfig(application, appId);
    }

    /**
     * Starts YCrashManager with default configuration plus the ability to enable/disable native
     * crash reporting.
     *
     * @param application the application context for which YCrashManager is initializing.
     * @param appId the application id for which YCrashManager is initializing.
     * @param nativeEnabled if {@code true} native crash reporting will be enabled as well.
     */
    public void init(Application application, String appId, boolean nativeEnabled) {
        YCrashManager.getInstance().startWithNativeFlag(application, appId, nativeEnabled);
    }

    /**
     * Start YCrashManager with the provided configuration.
     *
     * @param application the application context for which YCrashManager is initializing.
     * @param appId the application id for which YCrashManager is initializing.
     * @param config configuration object (see {@link YCrashManagerConfig}).
     */
    public void init(Application application, String appId, YCrashManagerConfig config) {
        YCrashManager.getInstance().startWithConfig(application, appId, config);
    }

    /**
     * Leave a message about an application function. Recent messages about activities in your app
     * are sent with crash reports to help diagnose and reproduce crashes.
     *
     * @param breadcrumb a text message describing an activity
     */
    public void trackBreadcrumb(String breadcrumb) {
        YCrashManager.getInstance().leaveBreadcrumbDefault(breadcrumb);
    }

    /**
     * Leave a message about an application function. Recent messages about activities in your app
     * are sent with crash reports to help diagnose and reproduce crashes.
     *
     * @param breadcrumb a text message describing an activity
     */
    public static void leaveBreadcrumb(String breadcrumb) {
        YCrashManager.getInstance().leaveBreadcrumbDefault(breadcrumb);
    }

    /**
     * Leave a message about an application function with options. Recent messages are sent with
     * crash reports to help diagnose and reproduce crashes.
     *
     * @param breadcrumb a text message describing an activity
     */
    public static void leaveBreadcrumb2(String breadcrumb) {
        // Passes shouldPersist as true, which routes to addBreadcrumb2. leaveBreadcrumb and
        // trackBreadcrumb use addBreadcrumb instead.
        getInstance().leaveBreadcrumbImpl(breadcrumb, true);
    }

    /**
     * Leaves a fatal exception report.
     *
     * @param exception contains Error or Throwable details to report to Crash Manager Server.
     */
    public static void logFatalException(Throwable exception) {
        // Every logException variant is dropped, not queued, before start. Each is also filtered
        // against the configured minimum severity.
        YCrashManager.getInstance().logExceptionImpl(exception, YCrashSeverity.FATAL);
    }

    /**
     * Leaves a non-fatal exception report (the application is not killed).
     *
     * @param exception contains Exception or Throwable details to report to Crash Manager Server.
     */
    public static void logHandledException(Throwable exception) {
        YCrashManager.getInstance().logExceptionImpl(exception, YCrashSeverity.INFO);
    }

    /**
     * Leaves exception report with specified severity.
     *
     * @param exception contains Error or Throwable details to report to Crash Manager Server.
     * @param severity the report severity (see {@link YCrashSeverity}).
     */
    public static void logException(Throwable exception, YCrashSeverity severity) {
        YCrashManager.getInstance().logExceptionImpl(exception, severity);
    }

    /**
     * Sets the username attached to crash reports.
     *
     * @param username the main user of the application.
     */
    public static void setUsername(String username) {
        YCrashManager.getInstance().setUsernameImpl(username);
    }

    /**
     * Gets the username (as set by {@link #setUsername}). Returns null if the YCrashManager has not
     * been started.
     *
     * @return the currently set username.
     */
    public static String getUsername() {
        return YCrashManager.getInstance().getUsernameImpl();
    }

    /**
     * Sets or modifies a custom tag to be attached to crash reports.
     *
     * @param name name of the tag.
     * @param value value of the tag.
     */
    public static void setTag(String name, String value) {
        YCrashManager.getInstance().setTagImpl(name, value);
    }

    /**
     * Returns a Map of tag names and values that have been set on the current device (via setTag or
     * setTags). Null is returned if YCrashManager is not started.
     *
     * @return a Map of tag names to values.
     */
    public static Map<String, String> getTags() {
        return YCrashManager.getInstance().getTagsImpl();
    }

    /**
     * Replaces previously set tags (if any) with the given tags.
     *
     * @param tags the list of tags specified as name/value pairs.
     */
    public static void setTags(Map<String, String> tags) {
        YCrashManager.getInstance().replaceTagsImpl(tags);
    }

    /**
     * Adds the given tags (without removing any that have been previously set on the device).
     *
     * @param tags the list of tags to add, specified as name/value pairs.
     */
    public static void addTags(Map<String, String> tags) {
        YCrashManager.getInstance().addTagsImpl(tags);
    }

    /**
     * Removes all tags that have been set on the current device (via setTag or setTags). If the
     * YCrashManager is not started, does nothing.
     */
    public static void clearTags() {
        YCrashManager.getInstance().clearTagsImpl();
    }

    /**
     * Gets breadcrumbs.
     *
     * @return the current breadcrumbs.
     */
    public static String getBreadcrumbs() {
        return YCrashManager.getInstance().getBreadcrumbsImpl();
    }

    /**
     * Gets the Crash Manager configuration.
     *
     * @return the Crash Manager configuration.
     */
    public static YCrashManagerConfig.FrozenConfig getConfig() {
        return YCrashManager.getInstance().getConfigImpl();
    }

    /**
     * Sets a YCrashManager callback object.
     *
     * @param callback an instance of {@link YCrashManagerCallback}.
     */
    public static void setCallback(YCrashManagerCallback callback) {
        YCrashManager.getInstance().setCallbackImpl(callback);
    }

    /**
     * Gets a YCrashManager callback.
     *
     * @return An instance of {@link YCrashManagerCallback} or null if not set.
     */
    public static YCrashManagerCallback getCallback() {
        return YCrashManager.getInstance().getCallbackImpl();
    }

    /**
     * Option for applications that wish to supply their own release name to be used in build info.
     *
     * @param releaseName release name in string format to be used in build info.
     */
    public static void setReleaseName(String releaseName) {
        YCrashManager.getInstance().setReleaseNameImpl(releaseName);
    }

    /** DO NOT USE. Provided for testing purposes only. */
    public static void induceNativeCrashForTesting() {
        YNativeCrashManager.induceNativeCrashForTesting();
    }

    /**
     * Reports an exception with INFO severity.
     *
     * @param throwable throwable
     */
    public void handleSilentException(Throwable throwable) {
        // Same path and severity as logHandledException.
        YCrashManager.getInstance().logExceptionImpl(throwable, YCrashSeverity.INFO);
    }

    /** Utility static variable to capture the timestamp at app start. */
    private static final long startTime = System.currentTimeMillis();

    /**
     * All of these except callback stay null until startWithConfig runs, and every Impl method
     * that reads them checks hasStarted first. Each is assigned inside synchronized methods.
     */
    private Application application;
    private YCrashBreadcrumbs breadcrumbs;
    private YCrashContext context;
    private YCrashManagerCallback callback;
    private YCrashManagerConfig.FrozenConfig frozenConfig;
    private YCrashReportSender reportSender;
    /**
     * Set only after every component is built, so true means breadcrumbs, context, reportSender
     * and frozenConfig are all non-null. Nothing resets it.
     */
    private boolean started;

    private YCrashManager() {
        application = null;
        breadcrumbs = null;
        context = null;
        callback = null;
        frozenConfig = null;
        reportSender = null;
        started = false;
    }

    private void startWithDefaultConfig(Application app, String appId) {
        startWithConfig(app, appId, new YCrashManagerConfig());
    }

    private void startWithNativeFlag(Application app, String appId, boolean nativeEnabled) {
        YCrashManagerConfig config =
            new YCrashManagerConfig().setNativeReportingEnabled(nativeEnabled);

        startWithConfig(app, appId, config);
    }

    /**
     * Synchronized so two concurrent initialize calls cannot both pass the hasStarted check and
     * build components twice. Invalid arguments are logged and ignored rather than thrown. They
     * leave started false, so a later valid call can still start.
     */
    private synchronized void startWithConfig(Application app,
        String appId, YCrashManagerConfig config) {

        // check application context
        if (app == null) {
            Log.error("init: app is null");
            return;
        }

        // check application id
        if (Util.isEmpty(appId)) {
            Log.error("init: appId is null or empty");
            return;
        }

        // ensure init hasn't been called before
        if (hasStarted()) {
            Log.warn("init: called more than once (YCrashManager already started)");
            return;
        }

        // use default config if no config provided
        if (config == null) {
            // A null config gets the same defaults as initialize(app, appId).
            config = new YCrashManagerConfig();
        }

        // save configuration
        application = app;
        // freeze copies the values now, so changing the caller's config after initialize has no
        // effect. application must be assigned before initializeComponents, which reads it.
        frozenConfig = config.freeze(appId, app.getFilesDir());

        try {
            // On failure started stays false. Components already built are kept and reused by a
            // later initialize, because initializeComponents only creates fields that are still
            // null.
            initializeComponents();
        } catch (RuntimeException ex) {
            Log.exception(ex, "in initImpl");
            return;
        }

        // everything's OK
        started = true;

        // Runs only after a successful start. A failure here is logged but does not undo the
        // start.
        Log.debug("Registering YCrashPrivacyClient");
        try {
            PrivacyManager.registerClient(new YCrashPrivacyClient(application));
        } catch (RuntimeException ex) {
            Log.exception(ex, "in PrivacyManager.registerClient");
        }
    }

    /**
     * Order matters here. Breadcrumbs and context must exist before the report builder and the
     * native layer, which receive them, and the exception handler is installed before the initial
     * scan. Callers already hold the lock, which is reentrant.
     */
    private synchronized void initializeComponents() {

        if (breadcrumbs == null) {
            breadcrumbs = new YCrashBreadcrumbs();
        }

        if (context == null) {
            context =
                new YCrashContext(application, startTime, YCrashReportUtil.loadContextData(application));
        }

        if (reportSender == null) {
            reportSender = new YCrashReportSender(application, frozenConfig,
                (new YCrashReportBuilder(application, frozenConfig, breadcrumbs, context)));
        }

        YCrashExceptionHandler.install(reportSender);

        Log.info("Crash reporting enabled");

        // Short-circuits, so the native layer is never touched when native reporting is off. A
        // false return from init only skips the log line; Java crash reporting stays enabled.
        if (frozenConfig.enableNative
            && YNativeCrashManager
                .init(application, frozenConfig, breadcrumbs.getBuffer(), context.getBuffer())) {

            Log.info("Native crash reporting enabled");
        }

        // Started last, after the handler is installed and native setup has run.
        reportSender.startInitialScan();
    }

    /**
     * Not synchronized, so a wait on the initial scan does not hold the lock that the other Impl
     * methods need.
     */
    private boolean didCrashOnLastLoadImpl() throws InterruptedException {
        boolean didCrash = false;

        if (!hasStarted()) {
            Log.warn("didCrashOnLastLoad: YCrashManager not started");
        } else {
            if (reportSender != null) {
                didCrash = reportSender.awaitInitialScan();
            }
        }

        return didCrash;
    }

    /**
     * Returns null when not started or when the lookup throws.
     */
    private synchronized String getInstallationIdImpl() {

        String id = null;

        if (!hasStarted()) {
            Log.warn("getInstallationId: YCrashManager not started");
        } else {
            try {
                id = YCrashReportInfo.getInstallationId(application);
            } catch (RuntimeException ex) {
                Log.exception(ex, "in YCrashManager.getInstallationIdImpl");
            }
        }

        return id;
    }

    private synchronized boolean hasStarted() {
        return started;
    }

    /**
     * Calls before start and empty breadcrumbs are dropped with a log line. None of these cases
     * throw.
     */
    private synchronized void leaveBreadcrumbImpl(String breadcrumb, boolean shouldPersist) {
        if (!hasStarted()) {
            Log.warn("leaveBreadcrumb: YCrashManager not started");
        } else if (Util.isEmpty(breadcrumb)) {
            Log.info("leaveBreadcrumb: ignoring empty breadcrumb");
        } else {
            try {
                if (shouldPersist) {
                    breadcrumbs.addBreadcrumb2(breadcrumb);
                } else {
                    breadcrumbs.addBreadcrumb(breadcrumb);
                }
            } catch (RuntimeException ex) {
                Log.exception(ex, "in YCrashManager.leaveBreadcrumbImpl");
            }
        }
    }

    private void leaveBreadcrumbDefault(String breadcrumb) {
        leaveBreadcrumbImpl(breadcrumb, false);
    }

    private synchronized void logExceptionImpl(Throwable exception, YCrashSeverity severity) {
        if (!hasStarted()) {
            Log.warn("logException(%s): YCrashManager not started", severity);
        } else if (severity.level() < frozenConfig.minimumReportingSeverity.level()) {
            Log.info("logException(%s): ignoring due to minimumReportingSeverity=%s", severity,
                frozenConfig.minimumReportingSeverity);
        } else {
            try {
                reportSender.reportException(exception, severity);
            } catch (RuntimeException ex) {
                Log.exception(ex, "in YCrashManager.logExceptionImpl");
            }
        }
    }

    /**
     * Stored through YCrashReportUtil, not in memory. The value is passed as given, including
     * null.
     */
    private synchronized void setUsernameImpl(String username) {
        if (!hasStarted()) {
            Log.warn("setUsername: YCrashManager not started");
        } else {
            try {
                YCrashReportUtil.saveUsername(application, username);
            } catch (RuntimeException ex) {
                Log.exception(ex, "in YCrashManager.setUsernameImpl");
            }
        }
    }

    private synchronized String getUsernameImpl() {
        String username = null;

        if (!hasStarted()) {
            Log.warn("getUsername: YCrashManager not started");
        } else {
            try {
                username = YCrashReportUtil.loadUsername(application);
            } catch (RuntimeException ex) {
                Log.exception(ex, "in YCrashManager.getUsernameImpl");
            }
        }

        return username;
    }

    /**
     * A single-entry merge: other stored tags are kept, and an existing tag with this name is
     * overwritten.
     */
    private void setTagImpl(String name, String value) {
        Map<String, String> tag = new HashMap<String, String>(1);
        tag.put(name, value);
        setTagsImpl(tag, false);
    }

    /**
     * Read-modify-write on the stored tags. The lock keeps concurrent setTag and addTags calls
     * from losing each other's entries. When merging, new values win over stored ones with the
     * same name, and with nothing stored the given map is saved as is.
     */
    private synchronized void setTagsImpl(Map<String, String> tags, boolean shouldReplace) {
        if (!hasStarted()) {
            Log.warn("setTags: YCrashManager not started");
        } else {
            try {
                if (!shouldReplace) {
                    final Map<String, String> currTags = YCrashReportUtil.loadTags(application);
                    if (currTags != null) {
                        // A null map here throws inside putAll. The exception is caught below and
                        // the stored tags stay unchanged.
                        currTags.putAll(tags);
                        tags = currTags;
                    }
                }

                YCrashReportUtil.saveTags(application, tags);
            } catch (RuntimeException ex) {
                Log.exception(ex, "in YCrashManager.setTagsImpl");
            }
        }
    }

    private void replaceTagsImpl(Map<String, String> tags) {
        setTagsImpl(tags, true);
    }

    private void addTagsImpl(Map<String, String> tags) {
        setTagsImpl(tags, false);
    }

    private void clearTagsImpl() {
        // Clearing is a replace with null; what saveTags stores for null is left to
        // YCrashReportUtil.
        setTagsImpl(null, true);
    }

    private synchronized Map<String, String> getTagsImpl() {
        Map<String, String> tags = null;

        if (!hasStarted()) {
            Log.warn("getTags: YCrashManager not started");
        } else {
            try {
                tags = YCrashReportUtil.loadTags(application);
            } catch (RuntimeException ex) {
                Log.exception(ex, "in YCrashManager.getTagsImpl");
            }
        }

        return tags;
    }

    /**
     * Returns null when not started or when toString throws.
     */
    private synchronized String getBreadcrumbsImpl() {
        String crumbsData = null;

        if (!hasStarted()) {
            Log.warn("getInstallationId: YCrashManager not started");
        } else {
            try {
                crumbsData = breadcrumbs.toString();
            } catch (RuntimeException ex) {
                Log.exception(ex, "in YCrashManager.getBreadcrumbsImpl");
            }
        }

        return crumbsData;
    }

    private synchronized YCrashManagerConfig.FrozenConfig getConfigImpl() {
        // Null until a successful start.
        return frozenConfig;
    }

    /**
     * Unlike the other setters, this is not gated on start, so a callback can be set before
     * initialize.
     */
    private synchronized void setCallbackImpl(YCrashManagerCallback managerCallback) {
        this.callback = managerCallback;
        Log.debug("Callback set to %s", callback);
    }

    /**
     * Requires start because the release name is kept in the context built during initialization.
     */
    private synchronized void setReleaseNameImpl(String releaseName) {
        if (!hasStarted()) {
            Log.warn("setReleaseName: YCrashManager not started");
        } else {
            try {
                context.setReleaseName(releaseName);
            } catch (RuntimeException ex) {
                Log.exception(ex, "in YCrashManager.setReleaseNameImpl");
            }
        }
    }

    private synchronized YCrashManagerCallback getCallbackImpl() {
        return callback;
    }
}
