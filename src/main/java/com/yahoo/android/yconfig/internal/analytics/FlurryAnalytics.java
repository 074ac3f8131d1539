/*
 * Implements the analytics contract on Flurry, but only the data-received event is actually sent.
 * The other logging and batch-parameter methods do nothing, and the device ID is always empty. The
 * bcookie comes from a static cache, falling back to a callback-based lookup when that cache is
 * empty.
 */
package com.yahoo.android.yconfig.internal.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.yahoo.android.yconfig.internal.ExperimentsDataStore;
import com.yahoo.android.yconfig.internal.transport.cookie.BCookie;
import com.yahoo.mobile.client.share.logging.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FlurryAnalytics extends Analytics {
  @Override
  public void logDataReceivedEvent(int status, long timeSpent, Map<String, Object> params) {
    // Flurry takes string values, so the status and elapsed milliseconds are converted to strings.
    // Caller params are copied after them, so a caller key equal to exp_code or exp_ms replaces
    // the built-in value.
    Map<String, String> flurryParams = new HashMap<>();
    flurryParams.put(expCodeParamName, String.valueOf(status));
    flurryParams.put(expMsParamName, String.valueOf(timeSpent));

    if (params != null) {
      for (Map.Entry<String, Object> entry : params.entrySet()) {
        flurryParams.put(entry.getKey(), entry.getValue().toString());
      }
    }

    if (Log.sLogLevel <= 2) {
      String.format("YWA event: %1$s {%2$s}", eventName, flurryParams.toString());
    }
    FlurryAgent.logEvent(eventName, flurryParams);
  }

  @Override
  public void logBadCacheEvent(int status, Map<String, Object> params) {
  }

  @Override
  public void logEvent(String name, Map<String, Object> params) {
  }

  @Override
  public void setBatchParams(String key, String value) {
  }

  @Override
  public void setTestBatchParams(Set<String> bucketIds) {
  }

  @Override
  public void setTestBatchParams(ExperimentsDataStore experimentsStore) {
  }

  @Override
  public String getBcookie(Context applicationContext) {
    // get from cache
    String cachedBcookie = BCookie.getCachedBcookie();
    if (TextUtils.isEmpty(cachedBcookie)) {
      // cache is empty, read from store
      final String[] bcookie = new String[1];
      BCookie.getBcookie(new BCookie.GetBcookieCallback() {
        @Override
        public void onCompleted(String s) {
          bcookie[0] = s;
        }
      }, applicationContext);
      cachedBcookie = bcookie[0];
    }

    return cachedBcookie;
  }

  @Override
  public String getDeviceID() {
    return "";
  }
}
