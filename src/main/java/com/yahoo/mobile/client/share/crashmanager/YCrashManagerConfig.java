package com.yahoo.mobile.client.share.crashmanager;

import com.yahoo.mobile.client.crashmanager.utils.Log;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of options that may be used to configure the Crash Manager library to suit your needs.
 */
public class YCrashManagerConfig {

  // default Crash API endpoint
  public static final String CRASHES_API_BASE_URL =
      "https://crashes.example/";

  // default Exception API endpoint
  public static final String EXCEPTIONS_API_BASE_URL =
      "https://exceptions.example/";

  /**
   * Returns a new default configuration instance.
   *
   * @return new default configuration instance
   */
  public static YCrashManagerConfig defaultConfig() {
    // Equivalent to the public constructor; each call returns a separate instance.
    return new YCrashManagerConfig();
  }

  /**
   * This config stays mutable. startWithConfig uses only the copy taken by freeze.
   */
  private boolean nativeReportingOn;
  private boolean nativeUnwindingOn;
  private List<String> buildConfigDetailList;
  private boolean displayDetailsOn;
  private boolean environmentDetailsOn;
  private boolean systemFeatureDetailsOn;
  private boolean systemSettingDetailsOn;
  private YCrashSeverity minimumSeverity;
  private String crashesBaseUrl;
  private String exceptionsBaseUrl;

  /**
   * Defaults: native reporting and unwinding on, every detail group on, no build config fields,
   * minimum severity DEBUG, and the built-in endpoints. initialize(app, appId, nativeEnabled)
   * starts from these and changes only the native flag.
   */
  public YCrashManagerConfig() {
    nativeReportingOn = true;
    nativeUnwindingOn = true;
    // 5 is only the initial capacity; the list grows as keys are added.
    buildConfigDetailList = new ArrayList<>(5);
    displayDetailsOn = true;
    environmentDetailsOn = true;
    systemFeatureDetailsOn = true;
    systemSettingDetailsOn = true;
    minimumSeverity = YCrashSeverity.DEBUG;
    crashesBaseUrl = CRASHES_API_BASE_URL;
    exceptionsBaseUrl = EXCEPTIONS_API_BASE_URL;
  }

  /**
   * Configures new inclusion of build config details (as defined in Android BuildConfig) to report
   * payloads.
   *
   * @param key name of build config field
   * @return this instance
   */
  public YCrashManagerConfig addIncludeBuildConfigDetails(String key) {
    //noinspection ConstantConditions
    if (buildConfigDetailList.indexOf(key) == -1) {
      // Duplicates are skipped, so each field appears once, in first-added order. A null key is
      // treated like any other value and stored once.
      buildConfigDetailList.add(key);
    }
    return this;
  }

  /**
   * Returns the configured base URL for the crash reporting APIs.
   *
   * @return configured API base URL
   */
  @Deprecated
  public String baseUrl() {
    return crashesBaseURL();
  }

  /**
   * Returns the configured base URL for the crash reporting APIs.
   *
   * @return configured API base URL
   */
  public String crashesBaseURL() {
    return crashesBaseUrl;
  }

  /**
   * Returns the configured base URL for the exception reporting APIs.
   *
   * @return configured API base URL
   */
  public String exceptionsBaseURL() {
    return exceptionsBaseUrl;
  }

  /**
   * Creates a frozen version of this config for use internally.
   *
   * @param appId Crash Manager app ID
   * @param reportDir root directory for report metadata
   * @return frozen config copy
   */
  public FrozenConfig freeze(String appId, File reportDir) {
    return new FrozenConfig(this, appId, reportDir);
  }

  /**
   * Returns array containing included build configuration fields. Default: empty array.
   *
   * @return array containing included build configuration fields
   */
  public String[] includeBuildConfigDetails() {
    // toArray into a new array gives each caller, including freeze, a separate copy. Later adds
    // therefore do not reach an existing FrozenConfig.
    return buildConfigDetailList.toArray(new String[buildConfigDetailList.size()]);
  }

  /**
   * Indicates whether to include a report of the display specifications in crash reports. Default:
   * true.
   *
   * @return true if the display specifications should be included in crash reports
   */
  public boolean includeDisplayDetails() {
    return displayDetailsOn;
  }

  /**
   * Indicates whether to include a report of the environment in crash reports. Default: true.
   *
   * @return true if the environment should be included in crash reports
   */
  public boolean includeEnvironmentDetails() {
    return environmentDetailsOn;
  }

  /**
   * Indicates whether to include a report of the system features in crash reports. Default: true.
   *
   * @return true if the system features should be included in crash reports
   */
  public boolean includeSystemFeatureDetails() {
    return systemFeatureDetailsOn;
  }

  /**
   * Indicates whether to include a report of the system settings in crash reports. Default: true.
   *
   * @return true if the system settings should be included in crash reports
   */
  public boolean includeSystemSettingDetails() {
    return systemSettingDetailsOn;
  }

  /**
   * Returns the configured minimum severity level for on-demand exception reporting. Default:
   * unfiltered (DEBUG).
   *
   * @return minimum severity level for exception reporting
   */
  public YCrashSeverity minimumReportingSeverity() {
    return minimumSeverity;
  }

  /**
   * Indicates whether to report native crashes.
   *
   * @return true to report native crashes
   */
  public boolean nativeReportingEnabled() {
    return nativeReportingOn;
  }

  /**
   * Indicates whether to enable native stack unwinding at crash time to provide a selected subset
   * of information about native crashes. The default value is true.
   *
   * @return true to unwind native stack at crash time
   */
  public boolean nativeUnwindingEnabled() {
    return nativeUnwindingOn;
  }

  /**
   * Configures the alternate base URL for the Crash Report APIs.
   *
   * @param baseUrl alternate API base URL
   * @return this instance
   */
  @Deprecated
  public YCrashManagerConfig setBaseUrl(String baseUrl) {
    return setCrashesBaseURL(baseUrl);
  }

  /**
   * Configures the alternate base URL for the Crash Report APIs. A trailing slash is appended if
   * missing; null restores the default.
   *
   * @param baseUrl alternate API base URL
   * @return this instance
   */
  public YCrashManagerConfig setCrashesBaseURL(String baseUrl) {
    if (baseUrl == null) {
      crashesBaseUrl = CRASHES_API_BASE_URL;
    } else {
      // An empty string becomes "/", which is not an absolute URL, so crashesURL would then return
      // null.
      crashesBaseUrl = baseUrl.endsWith("/") ? baseUrl : (baseUrl + "/");
    }
    return this;
  }

  /**
   * Configures the alternate base URL for the Exception Report APIs. A trailing slash is appended
   * if missing; null restores the default.
   *
   * @param baseUrl alternate API base URL
   * @return this instance
   */
  public YCrashManagerConfig setExceptionsBaseURL(String baseUrl) {
    // Same slash and null rules as setCrashesBaseURL.
    if (baseUrl == null) {
      exceptionsBaseUrl = EXCEPTIONS_API_BASE_URL;
    } else {
      exceptionsBaseUrl = baseUrl.endsWith("/") ? baseUrl : (baseUrl + "/");
    }
    return this;
  }

  /**
   * Configures whether to include a report of the display specifications in crash reports.
   *
   * @param includeDetails true if display specifications should be included in crash reports
   * @return this instance
   */
  public YCrashManagerConfig setIncludeDisplayDetails(boolean includeDetails) {
    displayDetailsOn = includeDetails;
    return this;
  }

  /**
   * Configures whether to include a report of the environment in crash reports.
   *
   * @param includeDetails true if the environment should be included in crash reports
   * @return this instance
   */
  public YCrashManagerConfig setIncludeEnvironmentDetails(boolean includeDetails) {
    environmentDetailsOn = includeDetails;
    return this;
  }

  /**
   * Configures whether to include a report of the system features in crash reports.
   *
   * @param includeDetails true if features should be included in crash reports
   * @return this instance
   */
  public YCrashManagerConfig setIncludeSystemFeatureDetails(boolean includeDetails) {
    systemFeatureDetailsOn = includeDetails;
    return this;
  }

  /**
   * Configures whether to include a report of the system settings in crash reports.
   *
   * @param includeDetails true if settings should be included in crash reports
   * @return this instance
   */
  public YCrashManagerConfig setIncludeSystemSettingDetails(boolean includeDetails) {
    systemSettingDetailsOn = includeDetails;
    return this;
  }

  /**
   * Configures the minimum severity level for on-demand exception reporting. May be used to create
   * a filter to limit the number of reports you receive. Exceptions logged with a lower severity
   * are ignored.
   *
   * @param severity minimum severity level for exception reporting
   * @return this instance.
   */
  public YCrashManagerConfig setMinimumReportingSeverity(YCrashSeverity severity) {
    // Stored as given. A report passes when its level() is at or above this severity's level().
    minimumSeverity = severity;
    return this;
  }

  /**
   * Configures whether to report native crashes.
   *
   * @param enableNative true to enable native crash reporting
   * @return this instance
   */
  public YCrashManagerConfig setNativeReportingEnabled(boolean enableNative) {
    nativeReportingOn = enableNative;
    return this;
  }

  /**
   * Configures whether to enable native stack unwinding at crash time to provide a selected subset
   * of information about native crashes. The default value is true.
   *
   * @param enableUnwinder true to enable unwinding native stack at crash time.
   * @return this instance
   */
  public YCrashManagerConfig setNativeUnwindingEnabled(boolean enableUnwinder) {
    nativeUnwindingOn = enableUnwinder;
    return this;
  }

  /**
   * Obsolete/deprecated method; has no effect.
   *
   * @param eventName event name
   * @return this instance
   */
  @SuppressWarnings("UnusedReturnValue")
  @Deprecated
  public YCrashManagerConfig setCrashEventName(String eventName) {
    // Accepts and discards the value; returning this keeps builder chains compiling.
    return this;
  }

  /**
   * Obsolete/deprecated method; has no effect.
   *
   * @param enable true to include process status
   * @return this instance
   */
  @SuppressWarnings("UnusedReturnValue")
  @Deprecated
  public YCrashManagerConfig setIncludeProcessStatusDetails(boolean enable) {
    return this;
  }

  /**
   * Obsolete/deprecated method; has no effect.
   *
   * @param eventName event name
   * @return this instance
   */
  @SuppressWarnings("UnusedReturnValue")
  @Deprecated
  public YCrashManagerConfig setNativeCrashEventName(String eventName) {
    return this;
  }

  /**
   * Obsolete/deprecated method; has no effect.
   *
   * @param eventName event name
   * @return this instance
   */
  @SuppressWarnings("UnusedReturnValue")
  @Deprecated
  public YCrashManagerConfig setSilentCrashEventName(String eventName) {
    return this;
  }

  /**
   * Obsolete/deprecated method.
   *
   * @return null
   */
  @Deprecated
  public String crashEventName() {
    // Fixed return values; nothing in this class reads them.
    return null;
  }

  /**
   * Obsolete/deprecated method.
   *
   * @return true
   */
  @Deprecated
  public boolean includeProcessStatusDetails() {
    return true;
  }

  /**
   * Obsolete/deprecated method.
   *
   * @return null
   */
  @Deprecated
  public String nativeCrashEventName() {
    return null;
  }

  /**
   * Obsolete/deprecated method.
   *
   * @return null
   */
  @Deprecated
  public String silentCrashEventName() {
    return null;
  }

  /**
   * Immutable configuration values for internal use.
   */
  static final class FrozenConfig {

    // Configuration fields

    public final boolean enableNative;
    public final boolean enableNativeUnwind;
    public final String[] includeBuildConfigDetails;
    public final boolean includeDisplayDetails;
    public final boolean includeEnvironmentDetails;
    public final boolean includeSystemFeatureDetails;
    public final boolean includeSystemSettingDetails;
    public final YCrashSeverity minimumReportingSeverity;
    public final String crashesBaseURL;
    public final String exceptionsBaseURL;
    public final String appId;
    public final File reportDir;

    // Internal methods

    FrozenConfig(YCrashManagerConfig config, String appId, File reportDir) {
      // Copies every value at freeze time, so later changes to the source config are not seen. The
      // build config array comes from includeBuildConfigDetails and is already a separate copy.
      enableNative = config.nativeReportingEnabled();
      enableNativeUnwind = config.nativeUnwindingEnabled();
      includeBuildConfigDetails = config.includeBuildConfigDetails();
      includeDisplayDetails = config.includeDisplayDetails();
      includeEnvironmentDetails = config.includeEnvironmentDetails();
      includeSystemFeatureDetails = config.includeSystemFeatureDetails();
      includeSystemSettingDetails = config.includeSystemSettingDetails();
      minimumReportingSeverity = config.minimumReportingSeverity();
      crashesBaseURL = config.crashesBaseURL();
      exceptionsBaseURL = config.exceptionsBaseURL();
      this.appId = appId;
      this.reportDir = reportDir;
    }

    /**
     * Resolves path against base as a relative reference; see setCrashesBaseURL for why the
     * trailing slash matters. A malformed base is logged and yields null, so callers of crashesURL
     * and exceptionsURL must handle null.
     */
    private static URL makeUrl(String base, String path) {
      try {
        return new URL(new URL(base), path);
      } catch (MalformedURLException ex) {
        Log.exception(ex, "in makeURL(%s, %s)", base, path);
      }
      return null;
    }

    /**
     * Retrieve fully qualified Crash Manager reporting URL.
     *
     * @return fully qualified API URL.
     */
    public URL crashesURL() {
      // With a base ending in a slash and appId abc, this yields that base followed by
      // api/v1/crash/abc. appId is appended as is.
      return makeUrl(crashesBaseURL, "api/v1/crash/" + appId);
    }

    /**
     * Retrieve fully qualified Exceptions reporting URL.
     *
     * @return fully qualified API URL.
     */
    public URL exceptionsURL() {
      // Same resolution as crashesURL with the hx path, e.g. the base followed by api/v1/hx/abc
      // for appId abc.
      return makeUrl(exceptionsBaseURL, "api/v1/hx/" + appId);
    }
  }
}
