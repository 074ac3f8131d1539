/*
 * Defines the analytics backend contract the config SDK relies on: logging for data fetches, cache
 * failures and named events, global batch parameters, and bcookie and device ID lookups. Shared
 * event and parameter names are package fields that subclasses reuse when they build event maps.
 */
package com.yahoo.android.yconfig.internal.analytics;

import android.content.Context;

import com.yahoo.android.yconfig.internal.ExperimentsDataStore;

import java.util.Map;
import java.util.Set;

abstract public class Analytics {
  public static String PARAM_DETAIL = "exp_det";

  String testBatchParamName = "test";
  String eventName = "expsdk_data";
  String expCodeParamName = "exp_code";
  String expMsParamName = "exp_ms";

  public abstract void logDataReceivedEvent(int status, long timeSpent, Map<String, Object> params);
  public abstract void logBadCacheEvent(int status, Map<String, Object> params);
  public abstract void logEvent(String name, Map<String, Object> params);

  public abstract void setBatchParams(String key, String value);
  public abstract void setTestBatchParams(Set<String> bucketIds);
  public abstract void setTestBatchParams(ExperimentsDataStore experimentsStore);

  public abstract String getBcookie(Context applicationContext);

  public abstract String getDeviceID();
}
