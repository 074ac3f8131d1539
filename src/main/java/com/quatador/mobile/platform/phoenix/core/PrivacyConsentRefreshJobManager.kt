/*
 * Keeps one periodic background job that refreshes privacy consent, and turns it on or off by a
 * remote config flag. The constructor registers a ConfigManager listener. Each time experiments
 * load, it re-runs scheduleConsentRefreshIfEnabled, but only if WorkManager can be obtained. That
 * method looks up the unique work named by the prefix plus the package name. When the lookup
 * future completes, on a single-thread executor, it enqueues the periodic request if the flag is
 * on, or cancels existing work if the flag is off. The request runs PrivacyConsentRefreshWorker
 * every 12 hours and needs a connected network.
 */
package com.quatador.mobile.platform.phoenix.core

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.common.util.concurrent.ListenableFuture
import com.yahoo.android.yconfig.ConfigManager
import com.yahoo.android.yconfig.ConfigManagerError
import com.yahoo.android.yconfig.ConfigManagerEventListener
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@OpenForTesting
internal open class PrivacyConsentRefreshJobManager(context: Context) {
  /**
   * Runs the lookup-future callbacks one at a time, off the caller's thread, so the flag check and
   * the enqueue or cancel happen in order.
   */
  lateinit var executor: ExecutorService

  /**
   * Make sure that whenever yconfig loads experiments, the [scheduleConsentRefreshIfEnabled] is called
   */
  init {
    // Assigned before the listener is registered, so it is set by the time any callback schedules
    // work.
    executor = Executors.newSingleThreadExecutor()
    ConfigManager.getInstance(context).registerListener(
      object : ConfigManagerEventListener {
        override fun onSetupFinished() {}

        override fun onLoadExperiments() {
          if (isWorkManagerInitialized(context)) {
            scheduleConsentRefreshIfEnabled(context)
          }
        }

        override fun onError(error: ConfigManagerError) {}
      }
    )
  }

  private fun enqueueRefreshWork(context: Context, workName: String, workInfos: List<WorkInfo>) {
    // Enqueues only when no work exists under the name or the first entry is cancelled. A job that
    // is enqueued or running is left alone, so repeated config loads do not restart its period.
    // Only index 0 is inspected.
    if (workInfos.isNullOrEmpty() || workInfos[0].state == WorkInfo.State.CANCELLED) {
      val refreshRequest = buildRefreshRequest(workName)
      WorkManager.getInstance(context).enqueueUniquePeriodicWork(
        workName,
        ExistingPeriodicWorkPolicy.REPLACE,
        refreshRequest
      )
      PhoenixAnalytics.getInstance().logEvent("phnx_consent_refresh_job_scheduled_success", null)
    }
  }

  /**
   * Returns a [ListenableFuture] of the [WorkInfo]s for the given unique work name.
   */
  open fun getExistingWorkInfos(context: Context, uniqueWorkName: String): ListenableFuture<List<WorkInfo>> {
    return WorkManager.getInstance(context).getWorkInfosForUniqueWork(uniqueWorkName)
  }

  /**
   * Returns whether WorkManager has been initialized.
   */
  open fun isWorkManagerInitialized(context: Context): Boolean {
    // WorkManager.getInstance throws IllegalStateException when WorkManager is not initialised.
    // That case returns false, so callers skip scheduling instead of crashing.
    return try {
      WorkManager.getInstance(context)
      true
    } catch (e: IllegalStateException) {
      false
    }
  }

  /**
   * Check if there is an existing consent refresh job in place and make sure there is only one.
   * If the refresh is disabled, cancel the existing job.
   */
  open fun scheduleConsentRefreshIfEnabled(context: Context) {
    if (!isWorkManagerInitialized(context)) {
      return
    }
    // The prefix followed by the app package name, for example
    // privacy_consent_refresh_com.example.app. It also serves as the request's tag.
    val workName = WORK_NAME_PREFIX + context.applicationContext.packageName
    val existingWorkInfos = getExistingWorkInfos(context, workName)
    // The listener runs only after the future completes, so the get() calls inside return without
    // blocking the executor thread.
    existingWorkInfos.addListener(
      object : Runnable {
        override fun run() {
          if (isRefreshEnabled(context)) {
            enqueueRefreshWork(context, workName, existingWorkInfos.get())
          } else {
            // Cancels only when something is registered under the name.
            if (!existingWorkInfos.get().isNullOrEmpty()) {
              WorkManager.getInstance(context).cancelUniqueWork(workName)
            }
          }
        }
      },
      executor
    )
  }

  /**
   * Returns true if the background refresh is enabled in yconfig
   */
  private fun isRefreshEnabled(context: Context): Boolean {
    // Reads the latest flag value on every call, so a changed flag takes effect at the next
    // experiments load.
    return ConfigManager.getInstance(context).appConfig.getLatestBoolean("oath_privacy_consent_background_refresh_enable")
  }

  private fun buildRefreshRequest(tag: String): PeriodicWorkRequest {
    val constraints = Constraints.Builder()
      .setRequiredNetworkType(NetworkType.CONNECTED)
      .build()
    // A 12-hour period with a connected-network constraint, tagged with the unique work name.
    return PeriodicWorkRequest.Builder(
      PrivacyConsentRefreshWorker::class.java,
      REFRESH_INTERVAL_HOURS,
      TimeUnit.HOURS
    )
      .setConstraints(constraints)
      .addTag(tag)
      .build()
  }

  companion object {
    private var WORK_NAME_PREFIX = "privacy_consent_refresh_"
    private var REFRESH_INTERVAL_HOURS = 12L
  }
}
