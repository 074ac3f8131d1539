package com.quatador.mobile.analytics.performance

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.MainThread
import androidx.annotation.VisibleForTesting
import com.google.gson.Gson
import com.quatador.mobile.analytics.ColdStartParamMap
import com.quatador.mobile.analytics.Config
import com.quatador.mobile.analytics.EventParamMap
import com.quatador.mobile.analytics.OathAnalytics
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import kotlin.concurrent.thread

/**
 *  Utils for useful launch performance. Only usable from the main thread.
 */
@MainThread
object PerformanceUtil {

    //origional supplied params
    private var extraCustomParamsMap: MutableMap<String, Any> = mutableMapOf()
    /**
     * Keyed by activity local class name in resume order. The worker thread iterates it under the
     * object's lock.
     */
    @JvmStatic
    @VisibleForTesting
    var activityLCs: MutableMap<String, ActivityLifeCycleTimes> = mutableMapOf()

    //durations
    private var coldStartDisplayTime: Long = -1L
    @JvmStatic
    var onColdStartDisplayListener: ((Long, Map<String, String>) -> Unit)? = null

    /**
     * -1 means the value has not been recorded yet.
     */
    private var cpuElapsedTime: Long = -1L
    private var processStartTime: Long = -1L
    private var appCreateStartTime: Long = -1L
    private var appCreateEndTime: Long = -1L
    private var activityDisplayTime: Long = -1L
    private var appFirstLayoutTime: Long = -1L

    private var lastResumedActivityName: String = ""
    private var isActivityInterrupted = false

    private var contentRefreshStartTime = -1L
    private var isWarmStart = false
    const val EVENT_PULLDOWN_REFRESH_LATENCY = "content_refresh"

    const val EVENT_COLD_START_DISPLAY = "cold_start_display"

    /**
     * Returns when the app's onCreate started.
     */
    @JvmStatic
    fun getAppStartTime(): Long {
        return appCreateStartTime
    }

    /**
     * Returns the extra and custom parameters that will be reported with cold app display.
     */
    @JvmStatic
    fun getExtraCustomParams(): Map<String, Any> {
        // This is the live map, not a copy, so later setExtraCustomParams calls show through it.
        return extraCustomParamsMap
    }

    /**
     * Record the start of the appOnCreate.
     *
     * @param app The application.
     * @param appOnCreateStartTimestamp When did the app start.
     * @param appOnCreateStartElapsedCpuTimestamp Running CPU milliseconds.
     */
    @JvmStatic
    @JvmOverloads
    fun recordAppCreateStart(
        app: Application,
        appOnCreateStartTimestamp: Long = SystemClock.elapsedRealtime(),
        appOnCreateStartElapsedCpuTimestamp: Long = Process.getElapsedCpuTime()) {
        //only set once
        if (appCreateStartTime == -1L) {
            cpuElapsedTime = appOnCreateStartElapsedCpuTimestamp

            try {
                // On failure processStartTime stays -1. It is only reported as a parameter and
                // never enters the total.
                processStartTime = readProcessStartTime()
            } catch (e: Exception) {
            }

            appCreateStartTime = appOnCreateStartTimestamp
            app.registerActivityLifecycleCallbacks(createActivityLifecycleCallbacks())
        } else {
            // A second app create start counts as an interruption, so that launch is not reported.
            isActivityInterrupted = true
        }
    }

    /**
     * Record when the app's onCreate method ends.
     *
     * @param appOnCreateEndTimestamp When did the app onCreate() end.
     */
    @JvmStatic
    @JvmOverloads
    fun recordAppCreateEnd(appOnCreateEndTimestamp: Long = SystemClock.elapsedRealtime()) {
        appCreateEndTime = appOnCreateEndTimestamp
    }

    /**
     * Record when the app's content is displayed and report the cold start display time
     * (DT_Cold_start_Display_t). Cold Start display time is the perceived time for a user to see
     * meaningful pixels after tapping on the application icon.
     * The steps included in calculating Cold start time is:
     * $DT_Cold_start_Display_t = time taken from app icon tap to (app execution) AppO.Create start
     * + AppO.Create execution time + time spent from AppO.Create end to Act1 created
     * + Act1 execution time + Activity 1 Resume to Display computation time/.
     *
     * @param displayTimestamp The timestamp to report for the activity display.
     * @param triggers Tracks the meaning of the Cold Start event.
     */
    @JvmStatic
    @JvmOverloads
    fun recordAppDisplayed(displayTimestamp: Long = SystemClock.elapsedRealtime(), triggers: String = "") {

        // activityDisplayTime is set on the calling thread before the worker starts, so a second
        // call returns here.
        if (!shouldReportColdStartDisplayTime()) {
            return
        }

        //set the time pre parse
        activityDisplayTime = displayTimestamp

        // The sums run off the main thread. The shared state is read under the object's lock.
        thread {
            try {
                val appCreateDelta = appCreateEndTime - appCreateStartTime

                var appCreateActCreateDelta: Long
                var actCreateStartDelta = 0L
                var actStartResumeDelta = 0L
                var actLastResumeNextCreateDelta = 0L
                var actResumeDisplayDelta = 0L
                var actResumeLayoutDelta: Long = -1L

                val customParamsMap: MutableMap<String, String> = mutableMapOf()

                synchronized(this) {
                    extraCustomParamsMap.forEach {
                        customParamsMap.put(it.key, it.value.toString())
                    }

                    var lastResumeTime: Long = -1L
                    var firstCreateTime: Long = 0L
                    // mutableMapOf keeps insertion order, which is resume order here. The gaps
                    // between one activity's resume and the next one's create depend on that
                    // order.
                    for (entry in activityLCs) {
                        val activityName = entry.key
                        val lcTimes: ActivityLifeCycleTimes = entry.value
                        actCreateStartDelta += lcTimes.createDelta
                        actStartResumeDelta += lcTimes.startDelta
                        // The first activity has no predecessor, so gaps are only summed from the
                        // second entry on.
                        if (lastResumeTime != -1L) {
                            actLastResumeNextCreateDelta += lcTimes.createTime - lastResumeTime
                        }
                        lastResumeTime = lcTimes.resumeTime
                        if (firstCreateTime == 0L) {
                            firstCreateTime = lcTimes.createTime
                        }
                    }

                    actResumeDisplayDelta = activityDisplayTime - lastResumeTime //last activity's dt
                    if (appFirstLayoutTime != -1L) {
                        actResumeLayoutDelta = appFirstLayoutTime - lastResumeTime //last activity's dt
                    }

                    // Worked example: A (createDelta 50, startDelta 30, resume 1080), then B
                    // (created 1200, createDelta 40, startDelta 20, resume 1260), displayed at
                    // 1400. That gives 90 + 50 + 140 + 120 = 400 ms before any cold start terms.
                    coldStartDisplayTime =
                        (actCreateStartDelta + actStartResumeDelta + actResumeDisplayDelta + actLastResumeNextCreateDelta)

                    if (!isWarmStart) { //add in these fields from cold start
                        appCreateActCreateDelta = firstCreateTime - appCreateEndTime
                        // The CPU time read at app onCreate start stands in for the time before
                        // onCreate. The app onCreate duration and the wait until the first
                        // activity's create are added only for a cold start.
                        coldStartDisplayTime += cpuElapsedTime + appCreateDelta + appCreateActCreateDelta
                    } else {
                        appCreateActCreateDelta = 0L
                    }

                    customParamsMap.put("activity", lastResumedActivityName)
                    customParamsMap.put("triggers", triggers)
                    customParamsMap.put("isWarmStart", isWarmStart.toString())
                    customParamsMap.put("cpuElapsedTime", cpuElapsedTime.toString())
                    customParamsMap.put("processStartTime", processStartTime.toString())
                    customParamsMap.put("appCreateDelta", appCreateDelta.toString())
                    customParamsMap.put("appCreateActCreateDelta", appCreateActCreateDelta.toString())
                    customParamsMap.put("actCreateStartDelta", actCreateStartDelta.toString())
                    customParamsMap.put("actStartResumeDelta", actStartResumeDelta.toString())
                    customParamsMap.put("actLastResumeNextCreateDelta", actLastResumeNextCreateDelta.toString())
                    customParamsMap.put("actResumeDisplayDelta", actResumeDisplayDelta.toString())
                    customParamsMap.put("actResumeLayoutDelta", actResumeLayoutDelta.toString())
                    val gson = Gson()
                    val data = gson.toJson(customParamsMap)
                    // "data" is serialized before it is added, so the JSON holds every other
                    // parameter but not itself.
                    customParamsMap.put("data", data)
                }
                "coldStartDisplayTime : $coldStartDisplayTime"
                "coldStartCustomParamsMap : $customParamsMap"

                // invoke returns Unit, which is non-null, so the analytics event is logged only
                // when no listener is set.
                onColdStartDisplayListener?.invoke(coldStartDisplayTime, customParamsMap)
                        ?: run {
                    OathAnalytics.logDurationEvent(
                        EVENT_COLD_START_DISPLAY,
                        coldStartDisplayTime,
                        ColdStartParamMap.withDefaults().customParams(customParamsMap)
                    )
                }

            } catch (e: Exception) {
                e.toString()
            }
        }
    }

    /**
     * Record when the callers onFirstLayout method was called.
     *
     * @param layoutTimestamp The timestamp to report for the first layout.
     */
    @JvmStatic
    @JvmOverloads
    fun recordFirstLayout(layoutTimestamp: Long = SystemClock.elapsedRealtime()) {
        appFirstLayoutTime = layoutTimestamp
    }

    /**
     * Record the timestamp that content refresh was triggered.
     *
     * @param elapsedRealTime The timestamp to report for the content refresh start.
     */
    @JvmStatic
    @JvmOverloads
    fun recordContentRefreshStart(elapsedRealTime: Long = SystemClock.elapsedRealtime()) {
        contentRefreshStartTime = elapsedRealTime
    }

    /**
     * Record the duration between the timestamp at [recordContentRefreshStart] and [elapsedRealTime].
     *
     * @param elapsedRealTime The timestamp to report for the content refresh end.
     */
    @JvmStatic
    @JvmOverloads
    fun recordContentRefreshEnd(elapsedRealTime: Long = SystemClock.elapsedRealtime()) {
        if (contentRefreshStartTime == -1L) {
            return
        }

        val contentRefreshLatency = elapsedRealTime - contentRefreshStartTime
        reportContentRefresh(contentRefreshLatency)
        // Clearing the start makes an end call with no new start return early.
        contentRefreshStartTime = -1L
    }

    /**
     * Resets the cold start monitoring state.
     */
    @JvmStatic
    @VisibleForTesting
    fun resetColdStartMonitoring() {
        appCreateStartTime = -1L
        activityDisplayTime = -1L
        isActivityInterrupted = false
        // appCreateEndTime and isWarmStart are not reset here.
        extraCustomParamsMap = mutableMapOf()
        activityLCs = mutableMapOf()
    }


    /**
     * Set an extra or custom parameter that will be reported with cold app display.
     *
     * @param key The name for the extra or custom param.
     * @param value The value for the extra or custom param.
     */
    @JvmStatic
    fun setExtraCustomParams(key: String, value: Any) {
        extraCustomParamsMap.put(key, value)
    }

    /**
     * Returns whether the cold start display time should still be reported.
     */
    @JvmStatic
    fun shouldReportColdStartDisplayTime(): Boolean {
        // Reporting needs both app onCreate bounds, no display recorded yet, and no interruption.
        return activityDisplayTime == -1L && !isActivityInterrupted && appCreateEndTime != -1L && appCreateStartTime != -1L
    }

    /**
     * Skip the cold start monitoring for upcoming activity.
     */
    @JvmStatic
    fun skipColdStartMonitor() {
        //keeps the current cold start from being reported
        isActivityInterrupted = true
    }

    /**
     * Set the extra and custom parameters that will be reported with cold app display.
     *
     * @param key The name for the extra or custom param.
     * @param fn function call and time its duration, and set that as the param
     */
    @JvmStatic
    fun setExtraCustomParams(key: String, fn: (() -> Unit)?) {
        val functionStartTime = SystemClock.elapsedRealtime()
        // A null fn logs an event instead, and a near-zero duration is still stored under the key.
        fn?.invoke() ?: OathAnalytics.logEvent("PerformanceUtil NullPointerException: fn is null”",
            Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED, EventParamMap.withDefaults())
        extraCustomParamsMap.put(key, SystemClock.elapsedRealtime() - functionStartTime)
    }

    /**
     * Reports a pulldown refresh duration.
     */
    @JvmStatic
    fun reportContentRefresh(duration: Long) {
        "contentRefreshLatency : $duration"

        OathAnalytics.logDurationEvent(EVENT_PULLDOWN_REFRESH_LATENCY, duration,
            ColdStartParamMap.withDefaults())
    }

    /**
     * Lifecycle times recorded for an Activity.
     */
    @VisibleForTesting
    data class ActivityLifeCycleTimes(
            var createDelta: Long = 0L,
            var startDelta: Long = 0L,
            var createTime: Long = 0L,
            var resumeTime: Long = 0L)

    /**
     * Returns a listener for Activity Create/Start/Resume times. An Activity created long after
     * the Application onCreate end time marks the start as a warm start.
     */
    private fun createActivityLifecycleCallbacks(): Application.ActivityLifecycleCallbacks {
        var activityCreateTime = -1L
        var activityStartTime = -1L

        val ACTIVITY_LIFE_IGNORE_MIN_TIME = 1500L

        return object : Application.ActivityLifecycleCallbacks {

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityCreateTime = SystemClock.elapsedRealtime()
                // An activity created more than 1500 ms after app onCreate ended marks a warm
                // start. Example: end 5000, create 6600 gives 1600 > 1500. If the end was never
                // recorded (-1), the difference is always large. Nothing here clears the flag
                // again.
                if (activityCreateTime - appCreateEndTime > ACTIVITY_LIFE_IGNORE_MIN_TIME && !isWarmStart) {
                    isWarmStart = true
                }

                //watch for the first layout while the cold start is still being measured
                if (shouldReportColdStartDisplayTime()) {
                    try {
                        val contentView: View = activity.findViewById<View>(android.R.id.content)!!
                        val vto = contentView.viewTreeObserver
                        // Adding a listener to an observer that is no longer alive throws
                        // IllegalStateException.
                        if (vto.isAlive) {
                            contentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    // The listener removes itself so that only the first global
                                    // layout is recorded.
                                    contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    recordFirstLayout()
                                }
                            })
                        }
                    } catch (e: Exception) {
                        e.toString()
                    }
                }
            }

            override fun onActivityStarted(activity: Activity) {
                activityStartTime = SystemClock.elapsedRealtime()
            }

            override fun onActivityResumed(activity: Activity) {
                val activityResumeTime = SystemClock.elapsedRealtime()
                // The create and start times are shared by every activity through this closure, so
                // these deltas use the most recent onCreated and onStarted calls.
                val activityCreateDelta = activityStartTime - activityCreateTime
                val activityStartDelta = activityResumeTime - activityStartTime
                lastResumedActivityName = activity.localClassName.toString()
                // Only the first resume of each activity class name is kept, and only while the
                // display is unreported and nothing was interrupted.
                if (activityDisplayTime == -1L && !activityLCs.containsKey(lastResumedActivityName) && !isActivityInterrupted) {
                    activityLCs.put(
                            lastResumedActivityName, ActivityLifeCycleTimes(
                            activityCreateDelta,
                            activityStartDelta,
                            activityCreateTime,
                            activityResumeTime
                    )
                    )
                }
            }

            /**
             * Any pause, stop or destroy ends the measurement, so a later display is not reported
             * as a cold start.
             */
            override fun onActivityPaused(activity: Activity) {
                isActivityInterrupted = true
            }

            override fun onActivityStopped(activity: Activity) {
                isActivityInterrupted = true
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {
                isActivityInterrupted = true
            }
        }
    }

    /**
     * Uses Unix calls to figure out when the process was started
     */
    @Throws(IOException::class)
    private fun readProcessStartTime(): Long {
        val reader = BufferedReader(FileReader("/proc/self/stat"))
        try {
            val line = reader.readLine()
            val lastParen = line.lastIndexOf(") ")
            // The substring starts at the last ") " because the command name in parentheses may
            // contain spaces or parentheses. Token 0 is then ")", so field n of /proc/self/stat
            // sits at index n-2, and field 22 is stats[20].
            val stats = line.substring(lastParen).split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Read the process start time in jiffies (absolute time of process start).
            // This value is in field 22 of /proc/self/stat, converted from clock ticks to milliseconds.
            val processStartTimeClockTicks = java.lang.Long.parseLong(stats[20])

            // On Android L, use the non-deprecated method android.system.OsConstants to
            // get the value for SC_CLK_TCK. On older platforms, use the deprecated
            // OsConstants in libcore.
            val sysClockValue: Int = try {
                // The constant is looked up by reflection. The class name that holds it differs
                // between platform versions.
                Class.forName("android.system.OsConstants").getField("_SC_CLK_TCK").getInt(null)
            } catch (ex1: ClassNotFoundException) {
                Class.forName("libcore.io.OsConstants").getField("_SC_CLK_TCK").getInt(null)
            }
            val libcore = Class.forName("libcore.io.Libcore")
            val os = libcore.getField("os").get(null)
            val m = os.javaClass.getMethod("sysconf", Integer.TYPE)
            // sysconf returns the clock ticks per second as a Long.
            val sysClockHz = m.invoke(os, sysClockValue) as Long

            // The start time since boot, in milliseconds, is already on the
            // SystemClock.elapsedRealtime() clock.
            val processStartTimeMilliseconds = processStartTimeClockTicks * 1000 / sysClockHz
            return processStartTimeMilliseconds
        } catch (ex: Exception) {
            // Every failure, including reflection errors, is rethrown as an IOException.
            // recordAppCreateStart swallows it.
            throw IOException(ex)
        } finally {
            // The reader is closed even when parsing throws.
            reader.close()
        }
    }

}
