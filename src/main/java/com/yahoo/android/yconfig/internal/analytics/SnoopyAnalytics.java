/*
 * Sends the config SDK's events and global parameters through OathAnalytics, and resolves the
 * bcookie and device ID through the default bcookie provider. Whether the EventParamMap class can
 * be loaded is checked once, at construction; if it cannot, all three logging methods skip sending
 * without any error. Fetch and bad-cache events share one event name and carry the status code,
 * the network request and error counters, and any caller parameters. Cookie data is fetched once
 * and kept in a field, so getDeviceID returns a real value only after getBcookie has loaded it.
 */
package com.yahoo.android.yconfig.internal.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.OathAnalytics;
import com.quatador.mobile.analytics.EventParamMap;
import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.android.yconfig.internal.ExperimentsDataStore;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SnoopyAnalytics extends Analytics {
  public static final int CODE_SUCCESS = 0;

  /**
   * Set once in the constructor by a reflective class lookup; it gates every
   * OathAnalytics.logEvent call in this class.
   */
  private boolean hasEventParamMap;
  private CookieData cookieData;

  public SnoopyAnalytics() {
    hasEventParamMap = isEventParamMapAvailable();
  }

  @Override
  public void logDataReceivedEvent(int status, long timeSpent, Map<String, Object> params) {
    Map<String, Object> snoopyParams = new HashMap<>();
    snoopyParams.put(expCodeParamName, String.valueOf(status));
    // Unlike the status code, the elapsed time stays a boxed long rather than a string.
    snoopyParams.put(expMsParamName, timeSpent);
    snoopyParams.put("_ycreqcnt", ConfigManagerImpl.getNetworkComCounter());
    snoopyParams.put("_ycerrcnt", ConfigManagerImpl.getErrorCounter());

    // Caller params are added last, so a caller key equal to a built-in one, such as _ycreqcnt,
    // overrides it.
    if (params != null) {
      for (Map.Entry entry : params.entrySet()) {
        snoopyParams.put((String) entry.getKey(), entry.getValue());
      }
    }

    if (Log.sLogLevel <= 2) {
      String.format("YWA event: %1$s {%2$s}", eventName, snoopyParams.toString());
    }

    if (hasEventParamMap) {
      OathAnalytics.logEvent(eventName, Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED,
          EventParamMap.withDefaults().userInteraction(false)
              .customParams(snoopyParams));
    }
  }

  @Override
  public void logBadCacheEvent(int status, Map<String, Object> params) {
    Map<String, Object> snoopyParams = new HashMap<>();

    snoopyParams.put(expCodeParamName, String.valueOf(status));
    snoopyParams.put("_ycreqcnt", ConfigManagerImpl.getNetworkComCounter());
    snoopyParams.put("_ycerrcnt", ConfigManagerImpl.getErrorCounter());

    if (params != null) {
      for (Map.Entry entry : params.entrySet()) {
        snoopyParams.put((String) entry.getKey(), entry.getValue());
      }
    }

    if (Log.sLogLevel <= 2) {
      String.format("YWA event: %1$s {%2$s}", eventName, snoopyParams.toString());
    }

    if (hasEventParamMap) {
      OathAnalytics.logEvent(eventName, Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED,
          EventParamMap.withDefaults().userInteraction(false)
              .customParams(snoopyParams));
    }
  }

  @Override
  public void logEvent(String name, Map<String, Object> params) {
    if (hasEventParamMap) {
      OathAnalytics.logEvent(name, Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED,
          EventParamMap.withDefaults().userInteraction(false)
              .customParams(params));
    }
  }

  @Override
  public void setBatchParams(String key, String value) {
    if (!Util.isEmpty(key) && !Util.isEmpty(value)) {
      OathAnalytics.setGlobalParameter(key, value);
    }
  }

  @Override
  public void setTestBatchParams(Set<String> bucketIds) {
    // A null or empty set leaves any previously set test parameter untouched. Otherwise the ids
    // are comma-joined in set iteration order; for example, {b1, b2} gives test=b1,b2.
    if (bucketIds != null && bucketIds.size() != 0) {
      OathAnalytics.setGlobalParameter(testBatchParamName, TextUtils.join(",", bucketIds));
    }
  }

  @Override
  public void setTestBatchParams(ExperimentsDataStore experimentsStore) {
    // Collects the values of the experiments meta-info map into a set, so a bucket id shared by
    // several experiments appears only once in the joined parameter.
    Set<String> bucketIds = new HashSet<>();
    if (experimentsStore != null && experimentsStore.getExperimentsMetaInfo() != null) {
      bucketIds.addAll(experimentsStore.getExperimentsMetaInfo().values());
    }
    if (bucketIds.size() > 0) {
      OathAnalytics.setGlobalParameter(testBatchParamName, TextUtils.join(",", bucketIds));
    }
  }

  @WorkerThread
  @Override
  public String getBcookie(Context applicationContext) {
    // Reuses the stored cookie data only when it holds a bcookie. Otherwise the provider is
    // queried again, and its result replaces the field even when that result has no bcookie.
    if (cookieData != null && cookieData.bCookie != null) {
      return cookieData.bCookie.getValue();
    }
    cookieData = BCookieProviderFactory.getDefault(applicationContext).getCookieData();
    return cookieData.bCookie == null ? null : cookieData.bCookie.getValue();
  }

  @Override
  public String getDeviceID() {
    // Stays empty until getBcookie has stored cookie data.
    return cookieData == null ? "" : cookieData.deviceId;
  }

  private boolean isEventParamMapAvailable() {
    Class<?> clazz = null;
    try {
      clazz = Class.forName("com.quatador.mobile.analytics.EventParamMap");
    } catch (ClassNotFoundException e) {
      // com.quatador.mobile.analytics.helper.EventParamMap Library not linked
    }
    return clazz != null;
  }

}
