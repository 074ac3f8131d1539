/*
 * Records cold-start timings and a refresh duration through OathAnalytics, and sets up
 * ConfigManager. initTelemetry registers a listener whose setup-finished callback logs the
 * no-content time. Callers must set mainActivityStartTime, plus appCreateDuration, before logging;
 * while the start time is zero, every cold-start log returns early. The shared flags make
 * no-content logging one-shot and fresh-content logging first-wins.
 */
package com.yahoo.hkdeals.utils

import android.content.Context
import com.quatador.mobile.analytics.ColdStartParamMap
import com.quatador.mobile.analytics.Config
import com.quatador.mobile.analytics.OathAnalytics
import com.quatador.mobile.analytics.OathAnalyticsUtils
import com.yahoo.android.yconfig.ConfigManager
import com.yahoo.android.yconfig.ConfigManagerError
import com.yahoo.android.yconfig.ConfigManagerEventListener
import com.yahoo.android.yconfig.Environment
import com.yahoo.android.yconfig.privacy.PrivacyConfig
import com.yahoo.hkdeals.ApplicationContextProvider
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.JvmStatic

/**
 * Common utilities for Telemetry recording.
 */
object TelemetryUtils {
    private val tag = TelemetryUtils::class.java.simpleName

    /**
     * Source-only retention. The companion's strings are the type keys passed to
     * logColdStartFreshContentTime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ColdStart {
        companion object {
            const val BANNER = "banner"
            const val ITEM = "item"
            const val CATEGORY = "category"
        }
    }

    // Stats for time unit
    @JvmStatic
    var appCreateDuration: Long = 0
    @JvmStatic
    var mainActivityStartTime: Long = 0
    /**
     * Must be positive for logRefreshStreamTime to log anything.
     */
    @JvmStatic
    var mainActivityContentRefreshStartTime: Long = 0

    /**
     * Cleared after the first no-content log. Nothing here sets it back.
     */
    private var noContentLogPending = true
    /**
     * Goes from true to false, at the first fresh log or an explicit disable, and is never reset.
     */
    private var freshContentTracking = true

    /**
     * Mutable list that is emptied by calls made after fresh tracking stops.
     */
    private val freshContentTypes = arrayListOf(
        ColdStart.BANNER,
        ColdStart.ITEM,
        ColdStart.CATEGORY
    )

    private val noContentColdStart = Config.ColdStart.NO_CONTENT
    private val freshContentColdStart = Config.ColdStart.FRESH_CONTENT
    private val staleContentColdStart = Config.ColdStart.STALE_CONTENT

    /**
     * Stops fresh content tracking, so that later content loads are treated as stale content.
     */
    @JvmStatic
    fun disableColdStartFreshContentTracking() {
        if (freshContentTracking) {
            freshContentTracking = false
        }
    }

    /**
     * Initializes ConfigManager and sets its environment, min fetch interval, and debug mode
     * Will conduct an initial setup of ConfigManager
     * @param  context
     */
    @JvmStatic
    fun initTelemetry(context: Context) {
        // Init
        val configManager = ConfigManager.getInstance(context)
        PrivacyConfig.getInstance().initialize(context)
        configManager.setEnvironment(Environment.PRODUCTION)
        // An interval of 0 places no minimum gap between config fetches. Debug mode is set in
        // every build.
        configManager.setMinimumFetchInterval(0)
        configManager.setIsDebug(true)
        if (EnvironmentUtils.isRelease()) {
            // Release builds pass 0.01 as the default telemetry sampling value; other builds pass
            // 1.0.
            OathAnalytics.setTelemetryDefaultSamplingPercentage(0.01f)
        } else {
            OathAnalytics.setTelemetryDefaultSamplingPercentage(1.0f)
        }
        // Registered before setup() is called, so the setup-finished callback can trigger
        // logColdStartNoContentTime.
        configManager.registerListener(object : ConfigManagerEventListener {
            override fun onSetupFinished() {
                logColdStartNoContentTime()
            }

            // Errors are ignored, so no no-content time is logged on this path.
            override fun onError(error: ConfigManagerError) {
            }

            override fun onLoadExperiments() {}
        })
        configManager.setup()
    }

    /**
     * Logs the cold start time for the given [ColdStart] type: as fresh content the first time,
     * as stale content afterwards.
     */
    @JvmStatic
    fun logColdStartFreshContentTime(type: String) {
        if (mainActivityStartTime == 0L) {
            return
        }

        // Trace: "banner" logs fresh and disables tracking, with the list still at three entries.
        // Then "item", "category" and "banner" each only remove their entry. Only the next call,
        // of any type, logs stale. A type already removed still returns silently while the list is
        // non-empty.
        if (!freshContentTracking && freshContentTypes.isNotEmpty()) {
            freshContentTypes.remove(type)
            return
        }
        val context = ApplicationContextProvider.getContext()
        // Example: start 10,000 ms, now 12,500 ms, appCreateDuration 800 gives 3,300 ms.
        val time = System.currentTimeMillis() - mainActivityStartTime + appCreateDuration
        if (freshContentTracking) {
            OathAnalytics.logColdStartStats(
                freshContentColdStart,
                time,
                ColdStartParamMap.withDefaults()
                    .networkType(OathAnalyticsUtils.getNetworkType(context))
            )
            // Ensures only this first call is reported as fresh content.
            disableColdStartFreshContentTracking()
        } else {
            OathAnalytics.logColdStartStats(
                staleContentColdStart,
                time,
                ColdStartParamMap.withDefaults()
                    .networkType(OathAnalyticsUtils.getNetworkType(context))
            )
        }
    }

    /**
     * Logs the cold start no content time, only once.
     */
    @JvmStatic
    fun logColdStartNoContentTime() {
        // Skips when the start time was never set or the event has already been logged once.
        if (mainActivityStartTime == 0L || !noContentLogPending) {
            return
        }
        val time = System.currentTimeMillis() - mainActivityStartTime + appCreateDuration
        OathAnalytics.logColdStartStats(
            noContentColdStart,
            time,
            ColdStartParamMap.withDefaults()
                .networkType(
                    OathAnalyticsUtils.getNetworkType(ApplicationContextProvider.getContext())
                )
        )
        noContentLogPending = false
    }

    /**
     * Logs the time elapsed since the main activity content refresh started.
     */
    @JvmStatic
    fun logRefreshStreamTime() {
        // The start time is not reset here, so repeated calls all measure from the same start.
        if (mainActivityContentRefreshStartTime <= 0) {
            return
        }
        // Unlike the cold-start logs, appCreateDuration is not added.
        val time = System.currentTimeMillis() - mainActivityContentRefreshStartTime
        OathAnalytics.logDurationEvent(
            "refresh_stream",
            time,
            ColdStartParamMap.withDefaults()
                .networkType(
                    OathAnalyticsUtils.getNetworkType(ApplicationContextProvider.getContext())
                )
        )
    }
}
