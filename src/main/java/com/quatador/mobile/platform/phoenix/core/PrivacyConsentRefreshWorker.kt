package com.quatador.mobile.platform.phoenix.core

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit

/* This class is used to define a work request to refresh the privacy consent for all active accounts. */
@OpenForTesting
internal open class PrivacyConsentRefreshWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
  override fun doWork(): Result {
    val authManager = AuthManager.getInstance(applicationContext) as AuthManager
    PhoenixAnalytics.getInstance().logEvent("phnx_consent_refresh_job_start", null)
    for (account in authManager.allAccounts) {
      if (account is AccountSession) {
        // Inactive accounts and non-Account entries are skipped entirely.
        if (account.isActive) {
          // Refresh the token if it expires within a minute
          account.awaitRefreshIfExpiresWithin(
            applicationContext,
            TimeUnit.MINUTES.toSeconds(1)
          )

          // Refresh privacy consent settings for all active accounts
          authManager.trapRetriever.fetchTrapAndConsent(applicationContext, account)
        }
      }
    }

    // finally update with no account
    authManager.trapRetriever.fetchTrapAndConsent(applicationContext, null)
    // Success is returned whatever each update did; only a thrown exception changes the outcome.
    return Result.success()
  }
}
