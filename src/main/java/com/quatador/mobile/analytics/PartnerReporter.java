/*
 * Sends install attribution and fixed identity values to every analytics provider as string
 * params. The constructor stores its inputs and starts a task that creates the shared
 * PartnerManager and then sends the partner params. It then sends the static params at once, so
 * they never wait for the partner lookup. The PartnerManager is static and is set under the class
 * lock, so the most recent reporter to initialize sets it for all reporters.
 */
package com.quatador.mobile.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quatador.mobile.analytics.partner.PartnerManager;

import java.util.List;

/**
 * Encapsulates the logic for sending install partner information.
 */
class PartnerReporter {
    private static PartnerManager partnerManager;
    YSNSnoopy.YSNEnvironment environment;
    List<AnalyticsProvider> providers = null;
    String flurryId = null;

    PartnerReporter(Context context, List<AnalyticsProvider> providers, YSNSnoopy.YSNEnvironment environment, YSNSnoopy.YSNLogLevel logLevel, String flurryId) {
        // The short form runs partner setup on a new thread.
        this(context, providers, environment, logLevel, flurryId, false);
    }

    private void sendStaticParams() {
        sendParam("at", environment.toString());
        sendParam("snsdkver", "6.3.2");

        if (flurryId != null) {
            sendParam("flurry", flurryId);
        }
    }

    PartnerReporter(final Context context, final List<AnalyticsProvider> providers, YSNSnoopy.YSNEnvironment environment,
                    final YSNSnoopy.YSNLogLevel logLevel, final String flurryId, boolean async) {
        this.environment = environment;
        this.providers = providers;
        this.flurryId = flurryId;

        Runnable initPartnerTask = new Runnable() {
            public void run() {
                // Locking on the class keeps creating the static manager and the send that reads
                // it from interleaving across reporters.
                synchronized (PartnerReporter.class) {
                    initPartnerManager(context, logLevel);
                    sendPartnerParams();
                }
            }
        };

        // When async is true the task is posted to the main looper; otherwise it runs on a new
        // thread named YInitPartnerSDK.
        if (async) {
            new Handler(Looper.getMainLooper()).post(initPartnerTask);
        } else {
            new Thread(initPartnerTask, "YInitPartnerSDK").start();
        }

        sendStaticParams();
    }

    private void initPartnerManager(Context context, YSNSnoopy.YSNLogLevel logLevel) {
        try {
            // Any exception leaves partnerManager unchanged, which is null on first use, so
            // sendPartnerParams then sends nothing.
            partnerManager = PartnerManager.getInstance(context, Config.LogLevel.YSNLogLevelToLogLevel(logLevel));
        } catch (Exception e) {
        }
    }

    private void sendParam(final java.lang.String key, final java.lang.String value) {
        // Each provider receives the same key and value, in list order.
        for (AnalyticsProvider provider : providers) {
            provider.setStringParam(key, value);
        }
    }

    /**
     * If user acquisition goes well, the following should return info about marketing partners.
     */
    void sendPartnerParams() {
        if (partnerManager == null)
            return;
        // Partner and campaign ids are sent only for partner installs or preinstalls, while the
        // referrer is checked for every install.
        if (partnerManager.isCurrentApplicationInstalledByPartner() || partnerManager.isCurrentApplicationPreInstalled()) {
            String partnerId = partnerManager.getPartnerId();
            if (partnerId != null) {
                sendParam("prtr", partnerId);
            }

            String campaignId = partnerManager.getCampaignId();
            if (campaignId != null) {
                sendParam("prtr_cpn", campaignId);
            }
        }

        String referrer = partnerManager.getInstallReferrer();
        if (referrer != null) {
            sendParam("referrer", referrer);
        }
    }
}
