/*
 * Assembles a crash report object from device, process, package and crash details, either for a
 * thrown Java exception or for a native dump file. Each static getter wraps one collector call.
 * Except for getCpuAbi and getBuildConfigDetails, a collector's RuntimeException is logged and
 * replaced by null, or by UNKNOWN for the dump type, so one failing source never aborts the
 * report. The nested Builder owns a single report instance and writes fields into it through
 * chained calls, and build() hands back that same instance. createJavaReport and createDumpReport
 * seed a builder with a default set of details, and callers add optional sections before calling
 * build().
 */
package com.yahoo.mobile.client.share.crashmanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;

import com.yahoo.mobile.client.crashmanager.collectors.ConfigurationCollector;
import com.yahoo.mobile.client.crashmanager.collectors.DeviceFeaturesCollector;
import com.yahoo.mobile.client.crashmanager.collectors.DisplayManagerCollector;
import com.yahoo.mobile.client.crashmanager.collectors.DumpFileCollector;
import com.yahoo.mobile.client.crashmanager.collectors.ExceptionCollector;
import com.yahoo.mobile.client.crashmanager.collectors.GooglePlayServicesCollector;
import com.yahoo.mobile.client.crashmanager.collectors.InstallationCollector;
import com.yahoo.mobile.client.crashmanager.collectors.LogCatCollector;
import com.yahoo.mobile.client.crashmanager.collectors.LogFileCollector;
import com.yahoo.mobile.client.crashmanager.collectors.PackageManagerCollector;
import com.yahoo.mobile.client.crashmanager.collectors.ProcFileCollector;
import com.yahoo.mobile.client.crashmanager.collectors.ReflectionCollector;
import com.yahoo.mobile.client.crashmanager.collectors.SettingsCollector;
import com.yahoo.mobile.client.crashmanager.collectors.ThreadCollector;
import com.yahoo.mobile.client.crashmanager.collectors.UsageCollector;
import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes a crash.
 * <p>Includes details about the crash, environment, and device.
 */
class YCrashReportInfo {

    /**
     * Fixed at construction. The shown factories use "java_stacktrace_v2", "minidump" or
     * "microdump", and isNativeDump tests for the last two.
     */
    final String dumpType;
    /**
     * A fresh random UUID string is generated for every report instance in the constructor.
     */
    final String uuid;
    String product;
    String brand;
    String model;
    String cpuAbi;
    String osVersion;
    String installationId;
    String packageName;
    String versionName;
    String versionCode;
    /**
     * Holds the levelName() of the severity passed to the builder, or null if setSeverity is never
     * called.
     */
    String severity;
    JSONObject exceptionInfo;
    /**
     * Filled either from a throwable (callback first, then ExceptionCollector) or by parsing a
     * dump file. It stays null for minidump reports.
     */
    String stackTraceDigest;
    String threadDetails;
    String osBuildDetails;
    String displayDetails;
    String customData;
    /**
     * Byte counts are stored as decimal text via Long.toString. They are null when the matching
     * collector threw.
     */
    String diskBytesTotal;
    String diskBytesFree;
    String memoryBytesTotal;
    String memoryBytesUsed;
    /**
     * The three VM fields stay null when no VmStatus could be read, because setVmStatus skips a
     * null status.
     */
    String vmSizeBytes;
    String vmRssBytes;
    String vmPeakBytes;
    /**
     * ISO 8601 text produced by Util from an epoch-millisecond value.
     */
    String appStartTime;
    String processId;
    String environmentDetails;
    /**
     * Java reports use the current time. Dump reports use the dump file's lastModified value.
     */
    String timestamp;
    String buildConfigDetails;
    String systemFeatureDetails;
    String systemSettingDetails;
    String configurationDetails;
    String logCat;
    String logFile;
    JSONArray extraPackageInfo;
    String googlePlayServicesAvailability;
    // "true" when set, otherwise null
    String primaryFlag;
    // "true" when set, otherwise null
    String secondaryFlag;

    /**
     * Private, so instances come only from the Builder, which passes the dump type through.
     */
    private YCrashReportInfo(String type) {
        this.dumpType = type;
        uuid = Util.getRandomUuidString();
    }
    /**
     * Unlike the other getters this has no try block and reads the Build constant directly.
     */
    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }
    /**
     * Converts the collector's long to decimal text. A RuntimeException is logged and turned into
     * null so that report assembly continues.
     */
    public static String getDiskBytesFree() {
        try {
            return Long.toString(UsageCollector.getDiskBytesFree());
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getDiskBytesFree");
            return null;
        }
    }
    public static String getDiskBytesTotal() {
        try {
            return Long.toString(UsageCollector.getDiskBytesTotal());
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getDiskBytesTotal");
            return null;
        }
    }
    public static String getDisplayDetails(Context context) {
        try {
            return DisplayManagerCollector.collectDisplays(context);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getDisplayDetails");
            return null;
        }
    }
    public static String getEnvironmentDetails() {
        try {
            return ReflectionCollector.collectStaticGetters(Environment.class);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getEnvironmentDetails");
            return null;
        }
    }
    /**
     * JSONException is checked and must be caught separately. Both failure kinds log and yield
     * null.
     */
    public static JSONArray getExtraPackageInfo(Context context) {
        try {
            return PackageManagerCollector.getExtraPackageJson(context);
        } catch (JSONException e) {
            Log.exception(e, "in YCrashReportInfo.getExtraPackageInfo");
            return null;
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getExtraPackageInfo");
            return null;
        }
    }
    public static String getGooglePlayServicesAvailability(Context context) {
        try {
            return GooglePlayServicesCollector.collectAvailability(context);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getGooglePlayServicesAvailability");
            return null;
        }
    }
    public static String getInstallationId(Context context) {
        try {
            return InstallationCollector.installationId(context);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getInstallationId");
            return null;
        }
    }
    public static String getMemoryBytesTotal() {
        try {
            return Long.toString(UsageCollector.getMemoryBytesTotal());
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getMemoryBytesTotal");
            return null;
        }
    }
    public static String getMemoryBytesUsed() {
        try {
            return Long.toString(UsageCollector.getMemoryBytesUsed());
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getMemoryBytesUsed");
            return null;
        }
    }
    /**
     * Returns the raw status object rather than text. Null on failure is handled by setVmStatus.
     */
    public static ProcFileCollector.VmStatus getMemoryVmStatus() {
        try {
            return ProcFileCollector.collectVmStatus();
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getMemoryVmStatus");
            return null;
        }
    }

    /**
     * Only the two literal native dump types count. "java_stacktrace_v2" gives false, which makes
     * setLogCat pick the plain per-pid collector.
     */
    public boolean isNativeDump() {
        return "minidump".equals(dumpType) || "microdump".equals(dumpType);
    }

    /**
     * Joins the Build constants with the Build.VERSION constants, passing "VERSION" as an extra
     * argument to the second call. If either call throws, the whole result is null.
     */
    public static String getOsBuildDetails() {
        try {
            return ReflectionCollector.collectConstants(Build.class)
                    + ReflectionCollector.collectConstants(Build.VERSION.class, "VERSION");
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getOsBuildDetails");
            return null;
        }
    }
    public static String getSystemFeatureDetails(Context context) {
        try {
            return DeviceFeaturesCollector.getFeatures(context);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getSystemFeatureDetails");
            return null;
        }
    }
    /**
     * Builds three sections headed "System:", "Secure:" and "Global:", passing null as the second
     * argument to the last two collectors. A failure in any one of them discards all three and
     * returns null.
     */
    public static String getSystemSettingDetails(Context context) {
        try {
            StringBuilder b = new StringBuilder()
                    .append("System:\n")
                    .append(SettingsCollector.collectSystemSettings(context))
                    .append("\nSecure:\n")
                    .append(SettingsCollector.collectSecureSettings(context, null))
                    .append("\nGlobal:\n")
                    .append(SettingsCollector.collectGlobalSettings(context, null));

            return b.toString();
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getSystemSettingDetails");
            return null;
        }
    }

    /**
     * The app-supplied callback gets the first chance. Its result is replaced by
     * ExceptionCollector's digest when there is no callback, when the callback throws, or when it
     * returns null. The result can still be null if the fallback also throws.
     */
    public static String getStackTraceDigest(Throwable throwable) {
        String result = null;
        YCrashManagerCallback callback = YCrashManager.getCallback();
        if (callback != null) {
            try {
                result = callback.getStackTraceDigest(throwable);
            } catch (RuntimeException e) {
                Log.exception(e, "in YCrashManager.getStackTraceDigest()");
            }
        }
        if (result == null) {
            try {
                result = ExceptionCollector.collectStackTraceDigest(throwable);
            } catch (RuntimeException e) {
                Log.exception(e, "in ExceptionCollector.collectStackTraceDigest()");
            }
        }
        return result;
    }
    public static String getDumpStackTraceDigest(File dumpFile) {
        try {
            return DumpFileCollector.collectStackTraceDigest(dumpFile);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getStackTraceDigest(File)");
            return null;
        }
    }
    /**
     * For each package this reflects on "<pkg>.BuildConfig". For example, {"a","b"} yields
     * "a:\n<constants>" then "\nb:\n<constants>". A missing class still leaves the header,
     * followed by "(<exception>)\n". An empty array returns an empty string, not null.
     */
    public static String getBuildConfigDetails(String[] packageNames) {
        StringBuilder b = new StringBuilder();
        for (String pkg : packageNames) {
            String className = pkg + ".BuildConfig";
            try {
                // The newline is added only before the second and later packages, so the output
                // does not start with a blank line.
                if (b.length() > 0) {
                    b.append('\n');
                }
                b.append(pkg).append(":\n");
                b.append(ReflectionCollector.collectConstants(Class.forName(className)));
            } catch (ClassNotFoundException e) {
                b.append('(').append(e).append(")\n");
                Log.exception(e, "in YCrashReportInfo.getBuildConfigDetails collecting %s ", className);
            } catch (RuntimeException e) {
                b.append('(').append(e).append(")\n");
                Log.exception(e, "in YCrashReportInfo.getBuildConfigDetails collecting %s ", className);
            }
        }
        return b.toString();
    }
    public static String getConfigurationDetails(Context context) {
        try {
            return ConfigurationCollector.collectConfiguration(context);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getConfigurationDetails");
            return null;
        }
    }
    /**
     * Falls back to UNKNOWN instead of null on failure. createDumpReport then treats that like any
     * other non-minidump type.
     */
    public static DumpFileCollector.DumpFileType getDumpFileType(File dumpFile) {
        try {
            return DumpFileCollector.getDumpFileType(dumpFile);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getDumpFileType");
            return DumpFileCollector.DumpFileType.UNKNOWN;
        }
    }
    /**
     * Same callback-then-collector fallback as getStackTraceDigest, but it yields a JSON object.
     * It is null only if both sources fail or return null.
     */
    public static JSONObject getExceptionInfo(Throwable throwable) {
        JSONObject result = null;
        YCrashManagerCallback callback = YCrashManager.getCallback();
        if (callback != null) {
            try {
                result = callback.getExceptionInfo(throwable);
            } catch (RuntimeException e) {
                Log.exception(e, "in YCrashManagerCallback.getExceptionInfo");
            }
        }
        if (result == null) {
            try {
                result = ExceptionCollector.collectExceptionInfo(throwable);
            } catch (RuntimeException e) {
                Log.exception(e, "in ExceptionCollector.collectExceptionInfo");
            }
        }
        return result;
    }
    /**
     * The native-crash collector variant is used when the caller reports a native dump.
     */
    public static String getLogCat(int pid, boolean isNativeCrash) {
        try {
            return isNativeCrash
                    ? LogCatCollector.collectLogCatAfterNativeCrashForPid(pid)
                    : LogCatCollector.collectLogCatForPid(pid);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getLogCat");
            return null;
        }
    }
    public static String getLogFile(Context context, String path) {
        try {
            // The fixed 100 is passed straight to the collector along with the caller's path,
            // which may be null (see setNoLogFile).
            return LogFileCollector.collectLogFile(context, path, 100);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getLogFile");
            return null;
        }
    }
    public static String getThreadDetails(Thread thread) {
        try {
            return ThreadCollector.collect(thread);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getThreadDetails");
            return null;
        }
    }

    /**
     * Java reports get the default identity details, the current time, exception info and digest
     * from the same throwable, and disk, memory and VM figures. Log, thread, severity and config
     * sections are left for the caller to add.
     */
    public static Builder createJavaReport(Context context, Throwable throwable) {
        return new Builder(context, "java_stacktrace_v2")
                .addDefaultDetails()
                .setCurrentTimestamp()
                .setExceptionInfo(throwable)
                .setStackTraceDigest(throwable)
                .addDiskDetails()
                .addMemoryAndVmDetails();
    }
    /**
     * Only an exact MINIDUMP match takes the first branch. Every other result, including UNKNOWN
     * from a failed check, is reported as "microdump" and gets a stack digest parsed from the
     * file.
     */
    public static Builder createDumpReport(Context context, File dumpFile) {
        DumpFileCollector.DumpFileType dumpType = YCrashReportInfo.getDumpFileType(dumpFile);

        if (dumpType == DumpFileCollector.DumpFileType.MINIDUMP) {
            return new Builder(context, "minidump")
                    .addDefaultDetails()
                    .setTimestamp(dumpFile.lastModified());
        } else {
            return new Builder(context, "microdump")
                    .addDefaultDetails()
                    .setTimestamp(dumpFile.lastModified())
                    .setStackTraceDigest(dumpFile);
        }
    }
    /**
     * Each method writes straight into the single report and returns this for chaining. build()
     * returns that same object without copying it, so builder calls made after build() still
     * change the returned report.
     */
    static final class Builder {
        private final YCrashReportInfo report;
        private final Context context;

        private Builder(Context context, String dumpType) {
            this.context = context;
            this.report = new YCrashReportInfo(dumpType);
        }
        public Builder addConfigurationDetails() {
            report.configurationDetails = getConfigurationDetails(context);
            return this;
        }

        public Builder addDiskDetails() {
            report.diskBytesFree = getDiskBytesFree();
            report.diskBytesTotal = getDiskBytesTotal();
            return this;
        }

        public Builder addDisplayDetails() {
            report.displayDetails = getDisplayDetails(context);
            return this;
        }

        public Builder addEnvironmentDetails() {
            report.environmentDetails = getEnvironmentDetails();
            return this;
        }

        public Builder addExtraPackageInfo() {
            report.extraPackageInfo = getExtraPackageInfo(context);
            return this;
        }

        public Builder addGooglePlayServicesDetails() {
            report.googlePlayServicesAvailability = getGooglePlayServicesAvailability(context);
            return this;
        }

        public Builder addInstallationId() {
            report.installationId = getInstallationId(context);
            return this;
        }

        /**
         * Delegates to setVmStatus so that a null status from the proc collector leaves the VM
         * fields untouched.
         */
        public Builder addMemoryAndVmDetails() {
            report.memoryBytesTotal = getMemoryBytesTotal();
            report.memoryBytesUsed = getMemoryBytesUsed();
            return setVmStatus(getMemoryVmStatus());
        }

        /**
         * These Build fields are read directly with no error handling. The CPU ABI goes through
         * getCpuAbi.
         */
        public Builder addDeviceDetails() {
            report.product = Build.PRODUCT;
            report.brand = Build.BRAND;
            report.model = Build.MODEL;
            report.cpuAbi = getCpuAbi();
            report.osVersion = Build.VERSION.RELEASE;
            return this;
        }

        public Builder addOsBuildDetails() {
            report.osBuildDetails = getOsBuildDetails();
            return this;
        }

        public Builder addPackageName() {
            report.packageName = context.getPackageName();
            return this;
        }

        public Builder addSystemFeatureDetails() {
            report.systemFeatureDetails = getSystemFeatureDetails(context);
            return this;
        }
        
        public Builder addSystemSettingDetails() {
            report.systemSettingDetails = getSystemSettingDetails(context);
            return this;
        }

        public YCrashReportInfo build() {
            return report;
        }

        /**
         * Converts epoch milliseconds to the ISO 8601 text stored in the report.
         */
        public Builder setAppStartTime(long milliseconds) {
            report.appStartTime = Util.toIso8601String(milliseconds);
            return this;
        }

        public Builder setBuildConfigDetails(String[] packageNames) {
            report.buildConfigDetails = YCrashReportInfo.getBuildConfigDetails(packageNames);
            return this;
        }

        /**
         * Captures the time at the moment of this call, not when the crash happened.
         */
        public Builder setCurrentTimestamp() {
            report.timestamp = Util.toIso8601String(new Date());
            return this;
        }

        public Builder setCustomData(String custom) {
            report.customData = custom;
            return this;
        }

        public Builder setExceptionInfo(Throwable throwable) {
            report.exceptionInfo = getExceptionInfo(throwable);
            return this;
        }
        /**
         * False stores null rather than "false", so an unset flag and a false flag look the same
         * in the report.
         */
        public Builder setPrimaryFlag(boolean value) {
            report.primaryFlag = value ? "true" : null;
            return this;
        }

        public Builder setSecondaryFlag(boolean value) {
            report.secondaryFlag = value ? "true" : null;
            return this;
        }

        /**
         * Reads the dump type fixed at construction, so minidump and microdump builders collect
         * logcat with the native-crash variant for the given pid.
         */
        public Builder setLogCat(int pid) {
            report.logCat = YCrashReportInfo.getLogCat(pid, report.isNativeDump());
            return this;
        }

        public Builder setLogFile(String path) {
            report.logFile = YCrashReportInfo.getLogFile(context, path);
            return this;
        }

        public Builder setNoLogFile() {
            // Passes a null path through to getLogFile and on to the collector.
            return setLogFile(null);
        }
        /**
         * Overwrites any disk and memory values set earlier, for example by addDiskDetails in
         * createJavaReport, with the figures held in contextInfo. It also sets the start time and
         * pid via setProcessInfo. VM fields are not touched.
         */
        public Builder setMemoryAndDiskInfo(YCrashContext.ContextInfo contextInfo) {
            setProcessInfo(contextInfo);
            report.diskBytesFree = Long.toString(contextInfo.diskBytesFree);
            report.diskBytesTotal = Long.toString(contextInfo.diskBytesTotal);
            report.memoryBytesTotal = Long.toString(contextInfo.memoryBytesTotal);
            report.memoryBytesUsed = Long.toString(contextInfo.memoryBytesUsed);
            return this;
        }
        public Builder setPackageVersion(PackageInfo packageInfo) {
            // A null PackageInfo leaves both version fields as they were. The int versionCode is
            // stored as decimal text.
            if (packageInfo != null) {
                report.versionCode = Integer.toString(packageInfo.versionCode);
                report.versionName = packageInfo.versionName;
            }
            return this;
        }

        public Builder setProcessId(int processId) {
            report.processId = Integer.toString(processId);
            return this;
        }

        /**
         * Also used by setMemoryAndDiskInfo, so both paths format the start time and pid the same
         * way.
         */
        public Builder setProcessInfo(YCrashContext.ContextInfo contextInfo) {
            setAppStartTime(contextInfo.appStartTime);
            setProcessId(contextInfo.appProcessId);
            return this;
        }

        public Builder setSeverity(YCrashSeverity value) {
            // levelName() is called on the argument directly, so a null severity throws here.
            report.severity = value.levelName();
            return this;
        }

        public Builder setStackTraceDigest(Throwable throwable) {
            report.stackTraceDigest = getStackTraceDigest(throwable);
            return this;
        }

        /**
         * Dump-file overload, used by createDumpReport for microdumps. It falls back to null when
         * parsing fails.
         */
        public Builder setStackTraceDigest(File dumpFile) {
            report.stackTraceDigest = YCrashReportInfo.getDumpStackTraceDigest(dumpFile);
            return this;
        }

        public Builder setThreadDetails(Thread thread) {
            report.threadDetails = getThreadDetails(thread);
            return this;
        }

        public Builder setTimestamp(long milliseconds) {
            report.timestamp = Util.toIso8601String(milliseconds);
            return this;
        }
        public Builder setVmStatus(ProcFileCollector.VmStatus vmStatus) {
            if (vmStatus != null) {
                report.vmPeakBytes = Long.toString(vmStatus.bytesVmPeak);
                report.vmRssBytes = Long.toString(vmStatus.bytesVmRSS);
                report.vmSizeBytes = Long.toString(vmStatus.bytesVmSize);
            }
            return this;
        }
        /**
         * Adds only the optional sections the frozen config enables and leaves everything else as
         * is. includeBuildConfigDetails must be a non-null array because its length is read, and
         * an empty array skips that section.
         */
        public Builder applyConfig(YCrashManagerConfig.FrozenConfig config) {
            final String[] packages = config.includeBuildConfigDetails;
            if (packages.length > 0) {
                setBuildConfigDetails(packages);
            }
            if (config.includeDisplayDetails) {
                addDisplayDetails();
            }
            if (config.includeEnvironmentDetails) {
                addEnvironmentDetails();
            }
            if (config.includeSystemFeatureDetails) {
                addSystemFeatureDetails();
            }
            if (config.includeSystemSettingDetails) {
                addSystemSettingDetails();
            }
            return this;
        }

        /**
         * Installation id, device fields and package name make up the common base that both
         * factory methods apply first.
         */
        public Builder addDefaultDetails() {
            return addInstallationId().addDeviceDetails().addPackageName();
        }
    }
}
