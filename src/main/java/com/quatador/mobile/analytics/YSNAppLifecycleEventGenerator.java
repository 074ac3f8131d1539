/*
 * Turns activity lifecycle callbacks into analytics lifecycle events: a resume raises the
 * active-activity count and reports app_act, a pause lowers it and reports app_inact, and
 * reportAppStart reports app_start, plus app_install when no valid first-visit timestamp can be
 * found. Each event is built through EventStateTracker and sent first to providers, excluding
 * FlurryProvider, then to observers. The count and the launching flag together decide the
 * container state stamped on every event. First-visit and first-activity timestamps, in seconds,
 * persist in two SharedPreferences files.
 */
package com.quatador.mobile.analytics;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

@SuppressWarnings("unused")
class YSNAppLifecycleEventGenerator extends Observable {
    /**
     * Only reportAppStart reassigns this, so events reported before it carry true.
     */
    private boolean isMainProcess = true;
    private String processName = null;
    private Context context = null;
    private String containerType;
    private YSNContainer container;
    private List<AnalyticsProvider> listeners = null;
    private YSNSnoopy.YSNLogLevel logLevel = YSNSnoopy.YSNLogLevel.YSNLogLevelNone;

    /**
     * Changed only by the handler's resume and pause callbacks; a value above zero means
     * foreground.
     */
    private int activeActivityCount = 0;
    /**
     * Stays true until the first resume, and while true the state is launching whatever the count.
     */
    private boolean isLaunching = true;

    YSNAppLifecycleEventGenerator(List<AnalyticsProvider> listener, Context context, YSNSnoopy.YSNLogLevel logLevel) {
        processName = AnalyticsUtils.getProcessName();
        this.context = context;
        this.listeners = listener;
        this.logLevel = logLevel;
        this.container = new YSNContainer(context);
        // With the tracker registered here, every dispatchEvent call from this generator reaches
        // it.
        addObserver(EventStateTracker.getInstance());
    }

    /**
     * Returns the first visit preferences, or null without a context.
     *
     * @return SharedPreferences
     */
    private SharedPreferences getFirstVisitPrefs() {
        int mode = Context.MODE_PRIVATE;
        // On newer platforms MODE_MULTI_PROCESS is used so values written to firstVisit by other
        // processes are reloaded.
        if (AnalyticsUtils.isHoneycombOrNewer()) {
            mode = Context.MODE_MULTI_PROCESS;
        }
        if (context != null) {
            return context.getSharedPreferences("firstVisit", mode);
        }
        return null;
    }

    String getContainerState() {
        // Launching is checked first. Before any resume the state is "launching"; after one resume
        // (count 1) "foreground"; after the matching pause (count 0) "background".
        if (this.isLaunching) {
            return ContainerState.LAUNCHING.toString();
        } else if (isForeground()) {
            return ContainerState.FOREGROUND.toString();
        } else {
            return ContainerState.BACKGROUND.toString();
        }
    }

    String getContainerType() {
        // The type is computed once and cached, so a later change of UI mode is not reflected.
        if (containerType == null && container != null) {
            containerType = container.getContainerType().toString();
        }
        return containerType;
    }

    long readFirstVisitTimestamp() {
        SharedPreferences sharedPrefs = getFirstVisitPrefs();
        if (sharedPrefs == null) {
            reportInvalidPrefs();
            return -1;
        }
        // A missing key yields -1, the same value returned when prefs are unavailable, so callers
        // treat any value of zero or less as absent.
        return sharedPrefs.getLong("fvisitts", -1);
    }

    int getSdkVersion() {
        // Kept as a package-private method so a subclass can substitute the version used by
        // onActivityCreated.
        return android.os.Build.VERSION.SDK_INT;
    }

    void reportAppInactive() {
        Map<String, Object> globalContext = new HashMap<>();
        // Uses the main-process flag as last set by reportAppStart.
        globalContext.put("appproc", isMainProcess);
        globalContext.put("procname", processName);

        SnoopyEvent event = EventStateTracker.getInstance().buildEvent(
                YSNSnoopy.YSNEventType.LIFECYCLE,
                LIFECYCLE_EVENT.app_inact.toString(),
                0, globalContext, null, false, getContainerType(),
                getContainerState(), null, YSNSnoopy.getInstance().nextEventId(),
                YSNSnoopy.YSNEventTrigger.LIFECYCLE, null, null);
        dispatchToListeners(event);
        // Providers receive the event before observers do.
        dispatchEvent(event);
    }

    void reportAppStart() {
        YSNSnoopy.getInstance().startTimedEvent("snpy_event_seq_reset", 0, false, null,
                2, true, null,
                YSNSnoopy.YSNEventTrigger.UNCATEGORIZED, null);
        Map<String, Object> globalContext = new HashMap<>();
        // With no process name, neither procname nor appproc is added and isMainProcess keeps its
        // previous value.
        if (processName != null) {
            globalContext.put("procname", processName);
            // The main process is the one named exactly as the package; for example, "pkg:remote"
            // counts as secondary.
            if (processName.equals(context.getPackageName())) {
                isMainProcess = true;
                globalContext.put("appproc", isMainProcess);
            } else {
                isMainProcess = false;
                globalContext.put("appproc", isMainProcess);
            }
        }

        long fvisitts = readFirstVisitTimestamp();
        // Fallback chain: stored value, then Yi13nHolder, then the current time. Only the last
        // case reports app_install; either fallback is saved so the next start reads it from
        // prefs.
        if (fvisitts <= 0) {
            // Most likely first start on fresh install
            fvisitts = Yi13nHolder.getInstance().getFirstVisitTimestamp();
            if (fvisitts <= 0) {
                // Hitting this case means it's a fresh install and fvisitts timestamp value was invalid
                fvisitts = System.currentTimeMillis() / 1000;
                if (logLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
                    EventLog.addLogLine("First Visit, Welcome! fvts = " + fvisitts);
                }
                SnoopyEvent appInstallEvent = EventStateTracker.getInstance()
                        .buildEvent(YSNSnoopy.YSNEventType.STANDARD, "app_install", 0,
                                globalContext, null, false, getContainerType(), getContainerState(),
                                null, YSNSnoopy.getInstance().nextEventId(),
                                YSNSnoopy.YSNEventTrigger.LIFECYCLE, null, null);
                // app_install goes to providers only, not to observers.
                dispatchToListeners(appInstallEvent);
            }
            // The value is positive on both fallback paths, so the save is not skipped.
            saveFirstVisitTimestamp(fvisitts);
        }
        // Share the first visit timestamp with every provider.
        for (AnalyticsProvider provider : listeners) {
            provider.setStringParam("fvisitts", String.valueOf(fvisitts));
        }

        SnoopyEvent event = EventStateTracker.getInstance().buildEvent(
                YSNSnoopy.YSNEventType.LIFECYCLE,
                LIFECYCLE_EVENT.app_start.toString(),
                0, globalContext, null, false, getContainerType(),
                getContainerState(), null, YSNSnoopy.getInstance().nextEventId(),
                YSNSnoopy.YSNEventTrigger.LIFECYCLE, null, null);
        dispatchToListeners(event);
        dispatchEvent(event);
    }

    boolean isForeground() {
        // Keeping track of the number of active activities should help us accurately determine
        // if the user has gone into the background or foreground. even if the app is getting backgrounded
        // when the screen has gone to sleep.
        return this.activeActivityCount > 0;
    }

    @VisibleForTesting
    void reportFirstActivity() {
        SharedPreferences prefs = context.getSharedPreferences("appFirstAct", Context.MODE_MULTI_PROCESS);
        if (prefs != null) {
            // An absent key defaults to true, so the first call reports app_first_act; once false
            // is written the event is not reported again while the prefs file keeps that value.
            if (prefs.getBoolean("firstact", true)) {
                SnoopyEvent event = EventStateTracker.getInstance()
                        .buildEvent(YSNSnoopy.YSNEventType.STANDARD, "app_first_act", 0, null,
                                null, false, getContainerType(), getContainerState(), null,
                                YSNSnoopy.getInstance().nextEventId(),
                                YSNSnoopy.YSNEventTrigger.LIFECYCLE, null, null);
                dispatchToListeners(event);

                // Set pref first_act to false
                prefs.edit().putBoolean("firstact", false).apply();
                // save activity timestamp
                saveFirstActivityTimestamp(System.currentTimeMillis() / 1000);
            }
        }
    }

    @VisibleForTesting
    void reportInvalidPrefs() {
        // Both the log line and the invalid_prefs event happen only at Basic level or above; below
        // that a missing prefs object goes unreported.
        if (logLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
            EventLog.addLogLine("Invalid SharedPreferences for FIRST_VISIT_TIMESTAMP");
            YSNSnoopy.getInstance().logTypedEvent("invalid_prefs",
                    0, YSNSnoopy.YSNEventType.STANDARD, false, null, null,
                    3, null);
        }
    }

    private void saveFirstVisitTimestamp(long timestamp) {
        // Zero or negative timestamps are dropped with no write and no report.
        if (timestamp > 0) {
            SharedPreferences sharedPrefs = getFirstVisitPrefs();
            if (sharedPrefs != null) {
                sharedPrefs.edit().putLong("fvisitts", timestamp).apply();
                return;
            }
            reportInvalidPrefs();
        }
    }

    void reportActivity(SessionInfo session) {
        // check if first activity
        reportFirstActivity();
        Map<String, Object> globalContext = new HashMap<>();
        globalContext.put("appproc", isMainProcess);
        globalContext.put("procname", processName);
        // Session type and name come from the SessionInfo built from the resumed activity.
        globalContext.put("s_trig_type", session.getSessionType());
        globalContext.put("s_trig_name", session.getSessionName());
        globalContext.put("app_first_act_timestamp", getFirstActivityTimestamp());

        SnoopyEvent event = EventStateTracker.getInstance().buildEvent(
                YSNSnoopy.YSNEventType.LIFECYCLE,
                LIFECYCLE_EVENT.app_act.toString(),
                0, globalContext, null, false, getContainerType(),
                getContainerState(), null, YSNSnoopy.getInstance().nextEventId(),
                YSNSnoopy.YSNEventTrigger.LIFECYCLE, null, null);
        dispatchToListeners(event);
        dispatchEvent(event);
    }

    @VisibleForTesting
    void dispatchToListeners(SnoopyEvent event) {
        for (AnalyticsProvider listener : listeners) {
            // FlurryProvider is skipped for every event sent here, though reportAppStart still
            // passes it the fvisitts parameter.
            if ((listener instanceof FlurryProvider)) {
                continue;
            }
            listener.track(event);
        }
    }

    long getFirstActivityTimestamp() {
        long fActivityTs = -1;
        SharedPreferences prefs = context.getSharedPreferences("appFirstAct", Context.MODE_MULTI_PROCESS);
        if (prefs != null) {
            fActivityTs = prefs.getLong("app_first_act_timestamp", -1);
            // Falls back to the first-visit timestamp; if that is -1 too, -1 is saved and the next
            // call falls back again.
            if (fActivityTs == -1) {
                // Not stored yet: fall back to the first visit timestamp
                fActivityTs = readFirstVisitTimestamp();
                saveFirstActivityTimestamp(fActivityTs);
            }
        } else {
            reportInvalidPrefs();
        }
        return fActivityTs;
    }

    void dispatchEvent(SnoopyEvent event) {
        // Observable.notifyObservers does nothing unless the changed flag is set, and it clears
        // the flag afterwards, so every dispatch must set it.
        setChanged();
        notifyObservers(event);
    }

    void saveFirstActivityTimestamp(long timestamp) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("appFirstAct", Context.MODE_MULTI_PROCESS);
        if (sharedPrefs != null) {
            sharedPrefs.edit().putLong("app_first_act_timestamp", timestamp).apply();
        } else {
            reportInvalidPrefs();
        }
    }

    ActivityLifecycleHandler newLifecycleHandler() {
        return new ActivityLifecycleHandler();
    }

    @TargetApi(14)
    class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The ui_mode global parameter is set only on API 29 (Q) or higher.
            if (getSdkVersion() >= Build.VERSION_CODES.Q) {
                String uiMode = getUiMode(activity.getApplicationContext());
                YSNSnoopy.getInstance().setGlobalParam("ui_mode", uiMode);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The first resume ends the launching state for the lifetime of this generator.
            isLaunching = false;
            // The count rises before reporting, so app_act carries "foreground".
            activeActivityCount++;
            SessionInfo sessionInfo = SessionInfo.fromActivity(activity);
            reportActivity(sessionInfo);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // The count drops before reporting, so with a single activity the app_inact event
            // carries "background".
            activeActivityCount--;
            reportAppInactive();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * toString yields the lowercase label; getContainerState never returns UNKNOWN.
     */
    enum ContainerState {
        FOREGROUND("foreground"),
        BACKGROUND("background"),
        LAUNCHING("launching"),
        UNKNOWN("unknown");
        private String mContainerState;

        ContainerState(String state) {
            mContainerState = state;
        }

        @Override
        public String toString() {
            return mContainerState;
        }
    }

    enum LIFECYCLE_EVENT {
        app_start,
        app_stop,
        app_act,
        app_inact
    }

    /**
     * Returns "error" for a null context or a night value matching no case. Only the night bits
     * are kept: uiMode 0x21 (night yes plus normal type) masked with 0x30 gives 0x20, giving
     * "dark".
     */
    static String getUiMode(Context context) {
        String returnString = "error";
        if (null != context) {
            int mode = context.getResources().getConfiguration().uiMode;
            switch (mode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    returnString = "unknown"; // Unknown
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    returnString = "dark"; // Dark
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                    returnString = "light"; // Light
                    break;
            }
        }
        return returnString;
    }
}
