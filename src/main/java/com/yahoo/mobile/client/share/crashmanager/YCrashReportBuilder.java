/*
 * Turns crash data into gzip-compressed multipart upload forms, either from a native crash dump
 * file or from a Java throwable. Both entry points gather a context snapshot and breadcrumbs,
 * build a YCrashReportInfo through a chained builder, and pass it to buildFormSafely, which turns
 * any RuntimeException into a null result. buildForm produces four parts: the raw payload, a text
 * log, JSON metadata holding SHA-1 checksums of those two parts, and the SHA-1 hex of that
 * metadata. The raw payload is the compressed dump file, or a JSON description of the exception.
 * Package info is read once at construction and reused by both report paths.
 */
package com.yahoo.mobile.client.share.crashmanager;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.yahoo.mobile.client.crashmanager.collectors.ProcFileCollector;
import com.yahoo.mobile.client.crashmanager.utils.BuildIdLoader;
import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.MultiPartForm;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only collaborators fixed at construction and no per-report state, so one instance can
 * build any number of forms.
 */
class YCrashReportBuilder {

    private final YCrashContext context;
    private final Application application;
    private final YCrashBreadcrumbs breadcrumbs;
    private final YCrashManagerConfig.FrozenConfig config;
    private final PackageInfo packageInfo;



    /**
     * Initializes a YCrashReportBuilder, which can be used to generate reports for Java exceptions
     * or native crash dump files.
     */
    YCrashReportBuilder(
            Application application,
            YCrashManagerConfig.FrozenConfig config,
            YCrashBreadcrumbs breadcrumbs,
            YCrashContext context) {

        this.application = application;
        this.config = config;
        this.breadcrumbs = breadcrumbs;
        this.context = context;
        // May be null; buildNativeCrashForm handles that case, and setPackageVersion receives it
        // as-is.
        this.packageInfo = YCrashReportUtil.getPackageInfo(this.application);
    }


    /**
     * Returns a MultiPartForm for the given native crash file on success, and null on failure.
     */
    public MultiPartForm buildNativeCrashForm(File dumpFile) {
        // Validate the context file before generating the report, so we can fail fast.
        YCrashContext.ContextInfo contextInfo = YCrashReportUtil.loadContextInfo(dumpFile);
        if (contextInfo == null) {
            Log.info("Not queuing native crash (missing context): %s", dumpFile);
            return null;
        }
        // When package info could not be read, -1 is compared instead, so a dump is accepted only
        // if its context also recorded -1.
        int appVersionCode = (packageInfo != null) ? packageInfo.versionCode : -1;
        // The report would pair the dump with the current packageInfo, so a dump written under
        // another version code is dropped rather than mislabelled.
        if (contextInfo.appVersionCode != appVersionCode) {
            Log.info("Not queuing native crash (mismatched versionCode): %s", dumpFile);
            return null;
        }

        // Generate the report and return the multi-part form.
        String breadcrumbsStr = YCrashReportUtil.loadBreadcrumbs(dumpFile);
        ProcFileCollector.VmStatus vmStatus = YCrashReportUtil.loadVmStatus(dumpFile);
        YCrashReportInfo reportInfo = YCrashReportInfo
        .createDumpReport(application, dumpFile)
        .setPrimaryFlag(true)
        .setSeverity(YCrashSeverity.FATAL) // <= (native crash is implicitly fatal)
        .setMemoryAndDiskInfo(contextInfo)
        .setVmStatus(vmStatus)
        .setPackageVersion(packageInfo)
        .addEnvironmentDetails()
        .setLogCat(contextInfo.appProcessId)
        .build();
        // A non-null dumpFile makes buildForm compress the dump itself as the raw part.
        return buildFormSafely(reportInfo, breadcrumbsStr, contextInfo, dumpFile);
    }


    /**
     * Returns a MultiPartForm for the given Java exception on success, and null on failure.
     */
    public MultiPartForm createExceptionForm(Throwable exception, YCrashSeverity severity, Thread thread) {
        // Get a snapshot of the current context upfront, so we can validate it right away.
        YCrashContext.ContextInfo contextInfo = context.snapshot();

        // Get the breadcrumbs current string value.
        String breadcrumbsStr = breadcrumbs.toString();

        YCrashReportInfo reportInfo;

        // Fatal reports gather full details. They are primary when a thread was supplied or the
        // registered callback says the exception is uncaught.
        if (severity == YCrashSeverity.FATAL) {
            reportInfo = YCrashReportInfo.createJavaReport(application, exception)
            .setPrimaryFlag(thread != null || isUncaughtCrash(exception))
            .setSeverity(severity)
            .setMemoryAndDiskInfo(contextInfo)
            .setPackageVersion(packageInfo)
            .addEnvironmentDetails()
            .setThreadDetails(thread)
            .addOsBuildDetails()
            .setLogCat(contextInfo.appProcessId)
            .addGooglePlayServicesDetails()
            .addExtraPackageInfo()
            .applyConfig(config)
            .build();
        } else {
            // Non-fatal reports are marked secondary and skip environment, thread, OS build,
            // logcat, Play Services, extra package and config details.
            reportInfo = YCrashReportInfo.createJavaReport(application, exception)
            .setSecondaryFlag(true)
            .setSeverity(severity)
            .setMemoryAndDiskInfo(contextInfo)
            .setPackageVersion(packageInfo)
            .build();
        }

        // A null dump file makes buildForm serialize reportInfo to JSON for the raw part.
        return buildFormSafely(reportInfo, breadcrumbsStr, contextInfo, null);
    }


    private MultiPartForm buildFormSafely(
            YCrashReportInfo reportInfo,
            String breadcrumbsStr,
            YCrashContext.ContextInfo contextInfo,
            File dumpFile) {

        // Only RuntimeException is caught; returning null matches the other failure returns, so
        // callers see one failure signal.
        try {
            return buildForm(reportInfo, breadcrumbsStr, contextInfo, dumpFile);
        }
        catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportBuilder._buildForm");
            return null;
        }
    }


    private MultiPartForm buildForm(YCrashReportInfo reportInfo,
                                    String breadcrumbsStr,
                                    YCrashContext.ContextInfo contextInfo,
                                    File dumpFile) {
        // Get the raw part.
        byte[] rawPart;
        // Java reports have no dump file, so their raw part is the gzipped buildRawJson output.
        if (dumpFile == null) {
            rawPart = gzipString(buildRawJson(reportInfo));
        }
        else {
            rawPart = compressFile(dumpFile);
        }
        // gzipString yields null for an empty string. For Java reports dumpFile is null, so the
        // message logs null.
        if (rawPart == null) {
            Log.info("Not queuing report (null raw part): %s", dumpFile);
            return null;
        }

        // If breadcrumbs, application log and logcat are all null or blank, the text is empty and
        // logPart is null; its checksum is then omitted from the metadata.
        byte[] logPart = gzipString(buildTextLog(reportInfo, breadcrumbsStr));
        // Metadata must be built after both parts because it embeds their SHA-1 checksums.
        String metaData = buildMetaJson(reportInfo, contextInfo, rawPart, logPart);

        // Get the utf8 value of the metadata, then compute its sha1 value as a hex string,
        // which is submitted as its own part of the upload request.
        byte[] utf8Meta = Util.toUtf8(metaData);
        // The checksum is taken over the exact UTF-8 bytes sent as the meta part, so the receiver
        // can check them byte for byte.
        byte[] checkMetaVal = Util.toUtf8(Util.toHexString(Util.getSha1Digest(utf8Meta)));

        // Size the form up front: each part's length plus a fixed overhead per part.
        int totalContentLength = checkMetaVal.length + 151;
        totalContentLength += (utf8Meta == null ? 0 : utf8Meta.length + 152);
        totalContentLength += (rawPart == null ? 0 : rawPart.length + 178);
        totalContentLength += (logPart == null ? 0 : logPart.length + 178);

        // Construct the request form.
        MultiPartForm form = new MultiPartForm(totalContentLength);

        // Parts go in the order meta_sha1, meta, raw, log; appendEpilogue must come last to close
        // the form.
        form.appendPart("meta_sha1", checkMetaVal, "text/plain");
        form.appendPart("meta", utf8Meta, "application/json");
        form.appendPart("raw", rawPart, "application/octet-stream", "raw.gz");
        form.appendPart("log", logPart, "application/octet-stream", "log.gz");
        form.appendEpilogue();

        return (form);
    }


    /**
     * Sized for about fifty entries. Any value that is null or empty is dropped, so the metadata
     * holds only fields that have data.
     */
    private String buildMetaJson(
            YCrashReportInfo reportInfo,
            YCrashContext.ContextInfo contextInfo,
            byte[] rawBytes,
            byte[] logBytes) {

        String buildId = BuildIdLoader.getBuildId(application);
        Map<String, String> tags = YCrashReportUtil.getTags(application);
        String username = YCrashReportUtil.getUsername(application);
        JsonHelper meta = new JsonHelper(50);
        meta.putString("metadata_version", "1.0");
        meta.putString("sdk_version", "4.2.0");
        meta.putString("raw_format", reportInfo.dumpType);
        meta.putString("raw_checksum", computeSha1Hex(rawBytes));
        meta.putString("log_checksum", computeSha1Hex(logBytes));
        meta.putString("app_installer_name", contextInfo.appInstallerName);
        // Tri-state mapping: 1 gives "true", 0 gives "false", and any other value gives null,
        // which leaves the key out.
        meta.putString("app_is_instant", contextInfo.appIsInstant == 1 ? "true" : contextInfo.appIsInstant == 0 ? "false" : null);
        meta.putString("app_mem_total", reportInfo.memoryBytesTotal);
        meta.putString("app_mem_used", reportInfo.memoryBytesUsed);
        meta.putString("app_mem_vm_peak", reportInfo.vmPeakBytes);
        meta.putString("app_mem_vm_rss", reportInfo.vmRssBytes);
        meta.putString("app_mem_vm_size", reportInfo.vmSizeBytes);
        meta.putString("app_package_name", reportInfo.packageName);
        meta.putString("app_process_id", reportInfo.processId);
        meta.putString("app_release_name", contextInfo.appReleaseName);
        meta.putString("app_start_date", reportInfo.appStartTime);
        meta.putString("app_state", contextInfo.appState);
        meta.putString("app_version_code", reportInfo.versionCode);
        meta.putString("app_version_name", reportInfo.versionName);
        meta.putString("dev_carrier", contextInfo.devCarrierName);
        meta.putString("dev_disk_free", reportInfo.diskBytesFree);
        meta.putString("dev_disk_total", reportInfo.diskBytesTotal);
        meta.putString("dev_google_play_status", reportInfo.googlePlayServicesAvailability);
        meta.putString("dev_locale", contextInfo.devLocaleName);
        meta.putString("dev_orientation", contextInfo.devOrientation);
        meta.putArray("dev_package_info", reportInfo.extraPackageInfo);
        // Native dumps may have no exceptionInfo; the resulting empty string is then dropped by
        // putString.
        meta.putString("exception_name", (reportInfo.exceptionInfo == null) ? "" : reportInfo.exceptionInfo.optString("name", ""));
        meta.putString("hw_brand", reportInfo.brand);
        meta.putString("hw_cpu_abi", reportInfo.cpuAbi);
        meta.putString("hw_cpu_arch", YNativeCrashManager.cpuArch());
        meta.putString("hw_model", reportInfo.model);
        meta.putString("hw_product", reportInfo.product);
        meta.putString("install_id", reportInfo.installationId);
        // Note the mapping: is_silent comes from the secondary flag and is_uncaught from the
        // primary flag.
        meta.putString("is_silent", reportInfo.secondaryFlag);
        meta.putString("is_uncaught", reportInfo.primaryFlag);
        meta.putString("net_state", contextInfo.netState);
        meta.putString("net_type", contextInfo.netType);
        meta.putString("os_version", reportInfo.osVersion);
        meta.putString("proguard_mapping_id", buildId);
        meta.putString("report_date", reportInfo.timestamp);
        meta.putString("report_id", reportInfo.uuid);
        meta.putString("report_severity", reportInfo.severity);
        // Both callback values are null when no callback is registered or it throws, and those
        // keys are then omitted.
        meta.putString("sdk_delegate_name", fetchCallbackName());
        meta.putString("sdk_delegate_version", fetchCallbackVersion());
        meta.putString("stack_digest", reportInfo.stackTraceDigest);
        meta.putMap("tags", tags);
        meta.putString("username", username);
        return meta.toJson();
    }


    /**
     * Used only for Java reports. The exception goes in as a nested object and each detail section
     * as a string, and empty sections are left out.
     */
    private static String buildRawJson(YCrashReportInfo report) {
        JsonHelper outer = new JsonHelper(10);
        outer.putString("raw_version", "2.0");
        outer.putObject("exception_info", report.exceptionInfo);
        outer.putString("android_build_details", report.osBuildDetails);
        outer.putString("build_config_details", report.buildConfigDetails);
        outer.putString("crash_details", report.customData);
        outer.putString("display_details", report.displayDetails);
        outer.putString("environment_details", report.environmentDetails);
        outer.putString("system_feature_details", report.systemFeatureDetails);
        outer.putString("system_setting_details", report.systemSettingDetails);
        outer.putString("thread_details", report.threadDetails);
        return (outer.toJson());
    }

    private static byte[] compressFile(File file) {
        return com.yahoo.mobile.client.crashmanager.utils.Util.gzipDeflate(file);
    }

    /**
     * Collects only non-empty values in a HashMap and serializes them with Util.toJsonString, so
     * key order in the output is not fixed.
     */
    private static final class JsonHelper {

        private final Map<String, Object> values;


        public JsonHelper(int valuesCount) {
            // Adds a third for headroom. 50 asks for 66, which HashMap rounds up to 128, so the
            // default 0.75 load factor allows 96 entries before a resize. 10 asks for 13, rounded
            // up to 16, which holds 12.
            values = new HashMap<String, Object>(valuesCount + (valuesCount / 3));
        }


        public void putString(String key, String val) {
            // Skips every value that Util.isEmpty rejects, so empty fields never appear as keys.
            if (!Util.isEmpty(val)) {
                this.values.put(key, val);
            }
        }


        public void putMap(String key, Map<String, String> mapVal) {
            if (mapVal != null && mapVal.size() > 0) {
                // Wrapped in a JSONObject so the tags serialize as a nested object instead of a
                // string.
                this.values.put(key, new JSONObject(mapVal));
            }
        }


        public void putArray(String key, JSONArray jsonArrayVal) {
            if (jsonArrayVal != null && jsonArrayVal.length() > 0) {
                this.values.put(key, jsonArrayVal);
            }
        }


        public void putObject(String key, JSONObject jsonObjectVal) {
            if (jsonObjectVal != null && jsonObjectVal.length() > 0) {
                this.values.put(key, jsonObjectVal);
            }
        }


        public String toJson() {
            return Util.toJsonString(this.values);
        }

    }

    /**
     * Builds plain-text sections, each a title, an '=' underline of equal length and a trimmed
     * body, with a blank line between sections.
     */
    private static final class TextHelper {
        private final StringBuilder str;

        public TextHelper(int capacity) {
            str = new StringBuilder(capacity);
        }

        public void appendSection(String title, String body) {
            // A null or whitespace-only body adds nothing, not even the title.
            if (body == null) {
                return;
            }

            body = body.trim();
            if (Util.isEmpty(body)) {
                return;
            }

            // The separator goes only between sections, so the text never starts with blank lines.
            if (str.length() > 0) {
                str.append("\n\n");
            }

            str.append(title).append("\n");
            // The underline matches the title's length, e.g. "Logcat" gets six '=' characters.
            for (int i = 0; i < title.length(); i++) {
                str.append("=");
            }
            str.append("\n") // Start of section.
                    .append(body)
                    .append("\n"); // End of section.
        }

        @Override
        public String toString() {
            return str.toString();
        }
    }

    private static String buildTextLog(YCrashReportInfo report, String breadcrumbs) {
        // Starts with room for 16384 characters to limit regrowth while large logs are appended.
        TextHelper str = new TextHelper(4 * 4096);

        // Sections appear as breadcrumbs, application log, then logcat, and each is skipped when
        // its body is empty.
        str.appendSection("Breadcrumbs", breadcrumbs);
        str.appendSection("Application Log", report.logFile);
        str.appendSection("Logcat", report.logCat);
        return (str.toString());
    }

    /**
     * Returns false when there is no exception, no callback, or the callback throws, so callback
     * failures never stop report building.
     */
    private static boolean isUncaughtCrash(Throwable exception) {
        YCrashManagerCallback callback = YCrashManager.getCallback();
        if (exception == null || callback == null) {
            return false;
        }
        try {
            return callback.isUncaughtException(exception);
        }
        catch (RuntimeException e) {
            Log.exception(e, "in YCrashManagerCallback.isUncaughtException");
            return false;
        }
    }

    /**
     * A callback failure is logged and treated like a missing callback.
     */
    private static String fetchCallbackName() {
        YCrashManagerCallback callback = YCrashManager.getCallback();
        if (callback != null) {
            try {
                return callback.getCallbackName();
            }
            catch (RuntimeException e) {
                Log.exception(e, "in YCrashManagerCallback.getCallbackName");
            }
        }
        return null;
    }

    /**
     * Same contract as fetchCallbackName: null when there is no callback or it throws.
     */
    private static String fetchCallbackVersion() {
        YCrashManagerCallback callback = YCrashManager.getCallback();
        if (callback != null) {
            try {
                return callback.getCallbackVersion();
            }
            catch (RuntimeException e) {
                Log.exception(e, "in YCrashManagerCallback.getCallbackVersion");
            }
        }
        return null;
    }

    /**
     * Null input gives null, which putString then drops, so a missing part has no checksum key.
     */
    private static String computeSha1Hex(byte[] bytes) {
        return (bytes == null) ? null : Util.toHexString(Util.getSha1Digest(bytes));
    }

    /**
     * An empty string gives null instead of a gzip stream, which marks the part as absent for
     * buildForm.
     */
    private static byte[] gzipString(String utf8Str) {
        return utf8Str.isEmpty() ? null : com.yahoo.mobile.client.crashmanager.utils.Util.gzipDeflate(utf8Str);
    }
}
