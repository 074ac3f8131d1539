package com.quatador.mobile.analytics.partner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatador.mobile.analytics.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * PartnerManager.java
 * <p>
 * 1. Apk installation
 * Manager detects if app is pre-installed or not, when it instantiates for first time
 * <p>
 * 2. Partner information retrieval
 * it will retrieve partner info like partner id, campaign id etc from hidden settings or the partner app package
 * <p>
 * 3. Install referrer
 * it reads the stored install referrer and listens for it while none is stored
 */
public class PartnerManager {

    private static PartnerManager instance;
    private Config.LogLevel logLevel = Config.LogLevel.NONE;

    private static class PartnerInfo {
        String partnerId;
        String campaignId;
        String partnerName;
        String hsPart;
    }

    private final String installedByPartner;
    private final boolean preInstalled;
    private final PartnerInfo partnerInfo;

    public static final String PARTNER_MANAGER_SHARED_PREFERENCE = "com.yahoo.mobile.client.android.snoopy.partner";
    public static final String PARTNER_MANAGER_INSTALL_REFERRER_KEY = "INSTALL_REFERRER";
    public static final String INSTALL_REFERRER_RECEIVED = "com.yahoo.mobile.client.android.snoopy.partner.INSTALL_REFERRER_RECEIVED";

    public static final String PARTNER_APK_PACKAGE_NAME = "com.yahoo.android.locker";

    LocalBroadcastManager localBroadcastManager;
    IntentFilter intentFilter;

    /**
     * Install referrer stored in shared preferences by {@link InstallReferrerBroadcastReceiver}
     */
    private String installReferrer;

    private BroadcastReceiver installReferrerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (INSTALL_REFERRER_RECEIVED.equalsIgnoreCase(intent.getAction())) {
                loadInstallReferrer(context);
                /*
                If the insall referrer has yet to be loaded, then register for it again.
                 */
                registerInstallReferrerReceiver(context);
                if (localBroadcastManager != null) {
                    /*
                    Once we have received an intent saying that the install referrer has been
                    saved in shared preferences, then we need to unregister this receiver
                     */
                    localBroadcastManager.unregisterReceiver(installReferrerReceiver);
                }

            }
        }
    };

    private PartnerManager(Context context, Config.LogLevel logLevel) {
        this.preInstalled = isPreInstalledApp(context);
        this.installedByPartner = lookupInstallationPartner(context);
        this.partnerInfo = loadPartnerInfo(context);
        this.logLevel = logLevel;
        if (context == null) {
            installReferrer = null;
            return;
        }
        if (context.getApplicationContext() == null) {
            installReferrer = null;
            return;
        }
        loadInstallReferrer(context);

        /*
         Listen for the install referrer broadcast while no install referrer is stored.
         */
        registerInstallReferrerReceiver(context);
    }

    private void registerInstallReferrerReceiver(Context context) {
        if (TextUtils.isEmpty(installReferrer)) {
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
            intentFilter = new IntentFilter();
            intentFilter.addAction(INSTALL_REFERRER_RECEIVED);
            localBroadcastManager.registerReceiver(installReferrerReceiver, intentFilter);
        }
    }

    private void loadInstallReferrer(Context context) {
        SharedPreferences snoopyPartnerPreferences = context.getApplicationContext().getSharedPreferences(PARTNER_MANAGER_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        if (snoopyPartnerPreferences == null) {
            installReferrer = null;
            return;
        }
        installReferrer = snoopyPartnerPreferences.getString(PARTNER_MANAGER_INSTALL_REFERRER_KEY, null);
    }

    private PartnerInfo loadPartnerInfo(Context context) {
        if (context == null) {
            return null;
        }
        PartnerInfo info = new PartnerInfo();
        info.partnerId = AppKeyDAO.readString(context, AppKeyDAO.META, AppKeyDAO.PARTNER_ID);
        info.campaignId = AppKeyDAO.readString(context, AppKeyDAO.META, AppKeyDAO.CAMPAIGN_ID);
        info.partnerName = AppKeyDAO.readString(context, AppKeyDAO.META, AppKeyDAO.PARTNER_NAME);
        info.hsPart = AppKeyDAO.readString(context, AppKeyDAO.META, AppKeyDAO.HSPART);

        /* if we don't find partner metadata in the secure settings,
           reads values from partner app
         */
        if (info.partnerId == null && info.campaignId == null && info.partnerName == null && info.hsPart == null) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(PARTNER_APK_PACKAGE_NAME, PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    info.partnerId = applicationInfo.metaData.getString("partner_id");
                    info.campaignId = applicationInfo.metaData.getString("campaign_id");
                    info.partnerName = applicationInfo.metaData.getString("partner_name");
                    info.hsPart = applicationInfo.metaData.getString("hspart");
                } else {
                    info = null;
                }
            } catch (PackageManager.NameNotFoundException e) {
                info = null;
            }
        }
        return info;
    }


    public synchronized static PartnerManager getInstance(Context context, Config.LogLevel logLevel) {
        if (instance == null) {
            instance = new PartnerManager(context.getApplicationContext(), logLevel);
        }
        return instance;
    }

    /**
     * @return null if there is no partner metadata on the device
     */
    public String getCampaignId() {
        if (this.partnerInfo == null) {
            return null;
        }
        return this.partnerInfo.campaignId;
    }

    public String getHSPart() {
        if (this.partnerInfo == null) {
            return null;
        }
        return this.partnerInfo.hsPart;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    /**
     * @return install referrer code, partner code, or null
     */
    public String getPartnerCode() {
        if (!TextUtils.isEmpty(getInstallReferrer())) {
            String installRef = getInstallReferrer();
            String partnerId = extractPartnerIdFromAppsFlyerLink(installRef);
            if (!TextUtils.isEmpty(partnerId)) {
                installRef = partnerId;
            }
            return installRef;
        } else {
            if (isPartnerAPKPresentOnDevice()) {
                if (isCurrentApplicationInstalledByPartner()) {
                    return installedByPartner;
                }
                if (isCurrentApplicationPreInstalled()) {
                    return getPartnerId();
                }
            }
            return null;
        }
    }

    /**
     * @return partner id or null if not defined
     */
    public String getPartnerId() {
        if (this.partnerInfo == null) {
            return null;
        }
        return this.partnerInfo.partnerId;
    }


    public String getAppsFlyerOrPreInstallPartnerCode() {
        if (!TextUtils.isEmpty(getInstallReferrer())) {
            String installRef = getInstallReferrer();
            return extractPartnerIdFromAppsFlyerLink(installRef);
        } else {
            if (isPartnerAPKPresentOnDevice()) {
                if (isCurrentApplicationInstalledByPartner()) {
                    return installedByPartner;
                }
                if (isCurrentApplicationPreInstalled()) {
                    return getPartnerId();
                }
            }
        }
        return null;
    }

    /**
     * @return partner name or null if not defined
     */
    public String getPartnerName() {
        if (this.partnerInfo == null) {
            return null;
        }
        return this.partnerInfo.partnerName;
    }

    /**
     * @return true if current application was installed by a partner
     * false otherwise
     * vs {@link PartnerManager#isCurrentApplicationPreInstalled()}
     */
    public boolean isCurrentApplicationInstalledByPartner() {
        return this.installedByPartner != null && !AppKeyDAO.PREINSTALLED.equals(this.installedByPartner);
    }


    /**
     * @return true if current application is a system app or the installation setting marks it as pre-installed
     * false if current application isn't pre-installed
     * vs {@link PartnerManager#isCurrentApplicationInstalledByPartner()}
     */
    public boolean isCurrentApplicationPreInstalled() {
        if (this.preInstalled || (this.installedByPartner != null && AppKeyDAO.PREINSTALLED.equals(this.installedByPartner))) {
            return true;
        }
        return false;
    }


    /**
     * @return True if partner metadata was found in the settings or in the partner apk
     * false otherwise
     */
    public boolean isPartnerAPKPresentOnDevice() {
        return (partnerInfo != null);
    }

    /**
     * Does this application seems to be pre-installed on the device ?
     *
     * @param context
     * @return true if the application is a system app or an updated system app
     */
    private boolean isPreInstalledApp(Context context) {
        if(context == null) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        if(packageManager == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        if(packageName == null) {
            return false;
        }
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if(applicationInfo == null) {
                return false;
            }
            boolean isPreInstalled = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
                    (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
            if (this.logLevel.getVal() >= Config.LogLevel.BASIC.getVal()) {
                String message = "Is " + packageName + " pre-installed ? : " + isPreInstalled;
            }
            return isPreInstalled;

        }catch (PackageManager.NameNotFoundException exception) {
            return false;
        }
    }

    String extractPartnerIdFromAppsFlyerLink(String link) {
        if (TextUtils.isEmpty(link)) {
            String message = "Invalid apps flyer link -- " + link;
            return null;
        }

        String partnerId = null;
        try {
            String decodedUrl = URLDecoder.decode(link, "UTF-8");
            decodedUrl = "dummy://dummy.domain.com/?" + decodedUrl;
            // the decoded link is expected to carry the pid, af_tranid and af_sub1 query parameters
            Uri uri = Uri.parse(decodedUrl);
            boolean hasTranId = !TextUtils.isEmpty(uri.getQueryParameter("af_tranid"));
            String sub1 = uri.getQueryParameter("af_sub1");
            boolean isPartnership = "Partnerships".equalsIgnoreCase(sub1);
            if (!TextUtils.isEmpty(uri.getQueryParameter("pid")) && hasTranId && isPartnership) {
                partnerId = uri.getQueryParameter("pid");
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            String message = "Unable to decode apps flyer link -- " + e.getMessage();
        }
        return partnerId;
    }

    /**
     * Reads the installation partner of this package from the hidden settings.
     */
    private String lookupInstallationPartner(Context context) {
        if (context == null) {
            return null;
        }
        String packageName = context.getPackageName();
        if (packageName == null) {
            return null;
        }
        String partnerKey = AppKeyDAO.readString(context, AppKeyDAO.INSTALLATION, packageName);
        if (this.logLevel.getVal() >= Config.LogLevel.BASIC.getVal()) {
            String partnerKeyLog = partnerKey != null ? "yes (" + partnerKey + ")" : "no";
            String message = "Is " + packageName + " installed thanks to a partner ? : " + partnerKeyLog;
        }
        return partnerKey;
    }
}
