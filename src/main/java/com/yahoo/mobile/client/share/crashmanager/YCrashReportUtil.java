/*
 * Static helpers split into stored values, kept in one private preferences file, and report-file
 * handling in a directory the caller gives. Report names begin with their creation time, so sorted
 * listings put older reports first. severityOf reads the level back from a name, and trimReports
 * and hasReportsOfType use it to split reports into fatal and everything else. Native dumps are
 * paired with companion files named by appending a suffix to the dump's full path. File, read and
 * parse failures are logged and become null, an empty array or a no-op rather than being thrown.
 */
package com.yahoo.mobile.client.share.crashmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.yahoo.mobile.client.crashmanager.collectors.ProcFileCollector;
import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Files and stored values of the crash reporter. Queued reports are files named
 * "time-id.severity.ycm" in the report directory; native crash dumps there end in ".dmp", with
 * the context, breadcrumbs and vm status saved beside them. Tags, username, release name, daily
 * counts and the last send time are kept in the reporter's preferences.
 */
final class YCrashReportUtil {
    /**
     * Every stored value lives in this one file: release_name, username, tags, count_day,
     * count_fatal, count_other and last_send.
     */
    private static final String PREFS = "ycrashmanager";
    private static final String REPORT_SUFFIX = ".ycm";
    private static final String DUMP_SUFFIX = ".dmp";
    private static final String[] DUMP_COMPANIONS = {".context", ".breadcrumbs", ".vmstatus"};
    private static final long MAX_REPORT_AGE_MS = TimeUnit.DAYS.toMillis(7);

    private YCrashReportUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the package manager cannot find this package, so callers must check;
     * YCrashContext uses -1 for the version code in that case.
     */
    static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /* stored values */

    static String loadContextData(Context context) {
        return prefs(context).getString("release_name", null);
    }

    static void saveContextData(Context context, String releaseName) {
        prefs(context).edit().putString("release_name", releaseName).apply();
    }

    static void saveUsername(Context context, String username) {
        prefs(context).edit().putString("username", username).apply();
    }

    static String loadUsername(Context context) {
        return prefs(context).getString("username", null);
    }

    static String getUsername(Context context) {
        return loadUsername(context);
    }

    /**
     * Null clears the tags.
     */
    static void saveTags(Context context, Map<String, String> tags) {
        // The map is stored as a single JSON object string. Putting a null string removes the key,
        // which is how null clears the tags.
        prefs(context).edit().putString("tags", tags == null ? null : new JSONObject(tags).toString()).apply();
    }

    /**
     * A new map of the stored tags, or null when none are stored.
     */
    static Map<String, String> loadTags(Context context) {
        String stored = prefs(context).getString("tags", null);
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            Map<String, String> tags = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                tags.put(key, json.getString(key));
            }
            return tags;
        } catch (JSONException e) {
            // Stored text that does not parse is logged and returns null, the same result as when
            // no tags are stored.
            Log.exception(e, "in YCrashReportUtil.loadTags");
            return null;
        }
    }

    static Map<String, String> getTags(Context context) {
        return loadTags(context);
    }

    /* daily limits and send delay */

    private static long today() {
        // Counts days since the epoch in UTC, so the day rolls over at UTC midnight.
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());
    }

    private static String countKey(boolean fatal) {
        return fatal ? "count_fatal" : "count_other";
    }

    /**
     * Reports of the kind sent today.
     */
    static int getDailyCount(Context context, boolean fatal) {
        SharedPreferences prefs = prefs(context);
        // count_day defaults to -1, which never equals today. Before any report, or on a later day
        // than the last count, this reads 0 even if old counts are still stored.
        return prefs.getLong("count_day", -1) == today() ? prefs.getInt(countKey(fatal), 0) : 0;
    }

    static void countReport(Context context, boolean fatal) {
        // Resetting first means the first report of a new day is counted from zero, not added to
        // the previous day's total.
        resetDailyCount(context);
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt(countKey(fatal), prefs.getInt(countKey(fatal), 0) + 1).apply();
    }

    /**
     * Starts both counts again on a new day.
     */
    static void resetDailyCount(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getLong("count_day", -1) != today()) {
            prefs.edit().putLong("count_day", today()).putInt(countKey(true), 0).putInt(countKey(false), 0).apply();
        }
    }

    /**
     * 0 when an upload may start now (and then the time is noted), else the time left until
     * retryDelayMs has passed since the last upload.
     */
    static long computeDelay(Context context, long retryDelayMs) {
        SharedPreferences prefs = prefs(context);
        long now = System.currentTimeMillis();
        long last = prefs.getLong("last_send", 0);
        // Example with retryDelayMs 60000: a last send 20000 ms ago gives a delay of 40000. A last
        // time of 0 (never sent) or in the future (clock moved back) falls through and counts as
        // allowed.
        if (last > 0 && now >= last && now - last < retryDelayMs) {
            return retryDelayMs - (now - last);
        }
        // The time is recorded here, so a zero result itself counts as the start of an upload;
        // calling this just to ask would push back the next allowed upload.
        prefs.edit().putLong("last_send", now).apply();
        return 0;
    }

    /* report files */

    static String fileNameFor(YCrashSeverity severity) {
        // The leading millisecond time lets name order stand for age, and the random UUID keeps
        // apart two reports made in the same millisecond.
        return System.currentTimeMillis() + "-" + Util.getRandomUuidString() + "." + severity.levelName()
                + REPORT_SUFFIX;
    }

    static YCrashSeverity severityOf(String filename) {
        // Example: "123-abc.fatal.ycm" splits into three parts, and the second to last, "fatal",
        // is matched. Names with fewer than three parts, or with an unknown level, give null.
        String[] parts = filename.split("\\.");
        if (parts.length >= 3) {
            for (YCrashSeverity severity : YCrashSeverity.values()) {
                if (severity.levelName().equals(parts[parts.length - 2])) {
                    return severity;
                }
            }
        }
        return null;
    }

    private static String[] list(File dir, final String suffix) {
        // dir.list returns null when the directory is missing or unreadable; this becomes an empty
        // array so callers can loop without checks.
        String[] names = dir.list((directory, name) -> name.endsWith(suffix));
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names);
        return names;
    }

    /**
     * The native crash dumps waiting to be turned into reports.
     */
    static String[] listReports(File dir) {
        return list(dir, DUMP_SUFFIX);
    }

    /**
     * The queued reports, oldest first.
     */
    static String[] listSortedReports(File dir) {
        return list(dir, REPORT_SUFFIX);
    }

    static boolean hasReportsOfType(File dir, boolean fatal) {
        for (String name : listSortedReports(dir)) {
            // A name whose severity cannot be read counts as non-fatal here, just as it does in
            // trimReports.
            if ((severityOf(name) == YCrashSeverity.FATAL) == fatal) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the newest maxFatal fatal reports and the newest maxOther other ones.
     */
    static void trimReports(File dir, int maxFatal, int maxOther) {
        List<String> fatal = new ArrayList<>();
        List<String> other = new ArrayList<>();
        for (String name : listSortedReports(dir)) {
            (severityOf(name) == YCrashSeverity.FATAL ? fatal : other).add(name);
        }
        // The lists are oldest first, so deleting starts at the front. For example, 5 fatal
        // reports with maxFatal 3 deletes the first 2; a list no longer than its limit loses
        // nothing.
        for (int i = 0; i < fatal.size() - maxFatal; i++) {
            deleteFile(new File(dir, fatal.get(i)));
        }
        for (int i = 0; i < other.size() - maxOther; i++) {
            deleteFile(new File(dir, other.get(i)));
        }
    }

    /**
     * Drops temporary files left by an interrupted write and reports older than a week.
     */
    static void purgeReports(File dir) {
        long oldest = System.currentTimeMillis() - MAX_REPORT_AGE_MS;
        // Temporary files are deleted whatever their age, so running this while a report is being
        // written would remove its temp file.
        for (String name : list(dir, ".tmp")) {
            deleteFile(new File(dir, name));
        }
        for (String name : listSortedReports(dir)) {
            File file = new File(dir, name);
            // Age is judged by the file's last-modified time, not by the time in its name.
            if (file.lastModified() < oldest) {
                deleteFile(file);
            }
        }
    }

    static File newTempFile(File dir) {
        try {
            // The result of mkdirs is not checked. If the directory is still missing,
            // createTempFile throws and null is returned, so callers must handle null.
            dir.mkdirs();
            return File.createTempFile("report", ".tmp", dir);
        } catch (IOException e) {
            Log.exception(e, "in YCrashReportUtil.newTempFile");
            return null;
        }
    }

    static void deleteFile(File file) {
        // A missing file is not an error; only a failed delete of an existing file is logged.
        if (file.exists() && !file.delete()) {
            Log.warn("Could not delete %s", file);
        }
    }

    /**
     * Deletes a native crash dump and the files saved beside it.
     */
    static void removeFile(File dumpFile) {
        deleteFile(dumpFile);
        for (String companion : DUMP_COMPANIONS) {
            // Companions are named by appending to the dump's full path, e.g. "a.dmp" has
            // "a.dmp.context", "a.dmp.breadcrumbs" and "a.dmp.vmstatus".
            deleteFile(new File(dumpFile.getPath() + companion));
        }
    }

    /* files saved beside a native crash dump */

    private static String readCompanion(File dumpFile, String companion) {
        File file = new File(dumpFile.getPath() + companion);
        // A missing companion and a read failure both give null, so callers cannot tell them
        // apart.
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            return Util.readStream(in, 64 * 1024);
        } catch (IOException e) {
            Log.exception(e, "in YCrashReportUtil.readCompanion");
            return null;
        }
    }

    static YCrashContext.ContextInfo loadContextInfo(File dumpFile) {
        String json = readCompanion(dumpFile, ".context");
        // fromJson requires the version code, process id and start time. A file that lacks them,
        // or is not valid JSON, is logged and gives null.
        if (json == null) {
            return null;
        }
        try {
            return YCrashContext.ContextInfo.fromJson(json);
        } catch (JSONException e) {
            Log.exception(e, "in YCrashReportUtil.loadContextInfo");
            return null;
        }
    }

    static String loadBreadcrumbs(File dumpFile) {
        return readCompanion(dumpFile, ".breadcrumbs");
    }

    static ProcFileCollector.VmStatus loadVmStatus(File dumpFile) {
        return ProcFileCollector.readVmStatus(new File(dumpFile.getPath() + ".vmstatus"));
    }
}
