/*
 * Reports this app's Crash Manager installation ID to the privacy framework; YCrashManager
 * registers one instance after a successful start, and each getIdentifiers call builds a new
 * one-entry map.
 */
package com.yahoo.mobile.client.share.crashmanager;

import android.app.Application;

import com.quatador.mobile.privacy.PrivacyClient;
import com.yahoo.mobile.client.crashmanager.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Privacy client hook for Crash Manager.
 */
class YCrashPrivacyClient implements PrivacyClient {
  private final Application application;

  YCrashPrivacyClient(Application application) {
    this.application = application;
  }

  @Override
  public Map<String, String> getIdentifiers() {
    Log.debug("YCrashPrivacyClient: returning identifiers");
    Map<String, String> identifiers = new HashMap<>();
    // The ID is looked up on every call rather than cached, and this method does not catch
    // exceptions from the lookup.
    identifiers.put("ycm_install_id", YCrashReportInfo.getInstallationId(application));
    return identifiers;
  }
}
