package com.yahoo.mobile.client.share.logging;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.share.apps.ApplicationCore;
import com.yahoo.mobile.client.share.storage.FileStorage;
import com.yahoo.mobile.client.share.util.FileHelper;
import com.yahoo.mobile.client.share.util.Util;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Common base logic for debugging
 *
 * @hide
 */
public class DebugHelperBase {

    protected static final String TAG = "DebugHelper";

    /**
     * Returns the file's full text, then a fixed separator, then the buffer text, with no line
     * breaks added. For example, file "X" and buffer "Y" give "X-------------End of Crash. Log
     * Buffer Contents-------------Y". The file is read as UTF-8.
     */
    private static String appendCrashLog(File log, String logString) {

        // A null buffer becomes "", so this never returns null and a recent file is reported even
        // with nothing buffered.
        if (logString == null){
            logString = "";
        }

        String crashLogString = null;
        try {
            InputStream inputStream = new FileInputStream(log);
            crashLogString = FileHelper.readStreamAsUtf8String(inputStream, true);
        } catch (FileNotFoundException e) {
            if (Log.sLogLevel <= Log.DEBUG) {
            }
        } catch (IOException e) {
            if (Log.sLogLevel <= Log.DEBUG) {
            }
        }

        // Still null when the file is missing or unreadable; then only the buffer text is
        // returned, with no separator.
        if (crashLogString != null) {
            StringBuilder crashLogStringBuilder = new StringBuilder(crashLogString);
            crashLogStringBuilder.append("-------------End of Crash. Log Buffer Contents-------------").append(logString);
            logString = crashLogStringBuilder.toString();
        }
        return logString;
    }

    @SuppressFBWarnings(value = "OBL_UNSATISFIED_OBLIGATION_EXCEPTION_EDGE",
                        justification = "Stream closure is handled bu writeStreamTo")
    protected static void copyDatabase(Context context, String databaseName, String newPath) {
        if (context == null) {
            return;
        }
        File oldPath = context.getDatabasePath(databaseName);
        try {
            // Per the suppression above, writeStreamTo is relied on to close both streams. newPath
            // is expected to be a directory.
            FileHelper.writeStreamTo(new FileInputStream(oldPath),
                                     new FileOutputStream(new File(newPath + "/" + databaseName)),
                                     true);
        } catch (FileNotFoundException e) {
            if (Log.sLogLevel <= Log.DEBUG) {
            }
        } catch (IOException e) {
            if (Log.sLogLevel <= Log.DEBUG) {
            }
        }
    }

    /**
     * Path of the "Debug" folder inside the app data folder, where debugging files can be written.
     * <p>
     * If the directory does not yet exist, it will be created.
     *
     * @return a readable path for the debug folder, or the external files directory if the folder
     * could not be created, or null if that is unavailable too
     */
    @Nullable
    public static String getDebugFilePath(@NonNull final Context context) {

        // We can't possibly do anything in this case
        if (context == null) {
            return null;
        }

        File appDataDir = new File(FileStorage.getYahooAppDataFolder(context), "Debug");
        // mkdirs is only tried when the folder is missing.
        if (appDataDir.exists() || appDataDir.mkdirs()) {
            return appDataDir.toString();
        }

        // if the above fails, fall back to the app's external files directory
        File externalFilesDir = context.getExternalFilesDir(null);
        // Null when shared storage is unavailable.
        if (externalFilesDir != null) {
            return externalFilesDir.getPath();
        } else {
            return null;
        }
    }

    /**
     * @param filterSpecs
     *            regular expression that each logcat line must match to be included,
     *            or null to include all lines
     *
     * @return an application's log string
     */
    public static String getFilteredLogString(final Pattern filterSpecs) {
        Process logcatProc = null;

        BufferedReader reader = null;
        try {
            // "-d" dumps the current buffer and exits, so the read loop below ends. "threadtime"
            // puts date, time, pid, tid and level on each line.
            final String[] command = new String[]{ "logcat", "-d", "-v", "threadtime"};
            StringBuilder builder = new StringBuilder();
            Runtime runtime = Runtime.getRuntime();
            logcatProc = runtime.exec(command);

            reader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream(), Charset.defaultCharset()));
            String line;
            builder.append("Log snapshot saved on " + new Date().toString() + "\n");
            builder.append("--stdin--\n");
            // stdout is read to its end before stderr is opened.
            while ((line = reader.readLine()) != null) {
                final Matcher m = filterSpecs != null ? filterSpecs.matcher(line) : null;
                // matches() needs the whole line to match, not a substring. A pattern
                // "DebugHelper" matches no threadtime line, but ".*DebugHelper.*" does.
                if ((m == null) || m.matches()){
                    builder.append(line);
                    builder.append("\n");
                }
            }
            reader.close();

            // stderr lines are never filtered.
            reader = new BufferedReader(new InputStreamReader(logcatProc.getErrorStream(), Charset.defaultCharset()));
            builder.append("--stderr--\n");
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }

            return builder.toString();

        } catch (IOException e) {
            if (Log.sLogLevel <= Log.DEBUG) {
            }
            // The caller gets "" with no header if logcat cannot be started or read.
            return "";

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Returns the in-memory log buffer, preceded by the log file if it was modified less than 60 minutes ago.
     *
     * @param applicationCore the client application core
     * @return the log bytes, or null if there is no application core, no buffered logs, or the log file could not be read
     */
    public static byte[] getLogBytesFromMemoryBuffer(ApplicationCore applicationCore) {

        // No application? no logs!
        if (applicationCore == null) {
            return null;
        }

        byte[] stringRelatedToLog = null;
        LoggingFIFOBuffer buf = Log.getLogBuffer();
        if (buf != null) {
            stringRelatedToLog = buf.readLogBytes();
        }
        // Mirrors the path printLog writes to, built from logFileName, which Initialize sets to
        // the package name.
        File crashLog = new File(Log.getLogFileDirectory().getAbsolutePath() +
                File.separatorChar +
                applicationCore.getPackageName() +
                ".log");
        if (crashLog.exists()) {
            // Check if crash log has been dumped less than 60 min from now.
            // We don't report a crash older than 60 min.
            final long MAX_CRASH_DURATION_MILLIS = TimeUnit.MINUTES.toMillis(60);
            // A future timestamp gives a negative duration and is included. For example, 59
            // minutes is 3,540,000 ms, under 3,600,000, so it is included; exactly 60 minutes is
            // not.
            long crashDuration = System.currentTimeMillis() - crashLog.lastModified();
            if (crashDuration < MAX_CRASH_DURATION_MILLIS) {
                // prepend crash log to the bytes returned by the log buffer.
                stringRelatedToLog = appendLogFileBytes(crashLog, stringRelatedToLog);
            }
        }

        return stringRelatedToLog;
    }

    /**
     * Dumps logcat through the process, not the in-memory buffer.
     */
    public static String getLogString() {
        return getFilteredLogString(null);
    }

    /**
     * Returns the in-memory log buffer, preceded by the log file if it was modified less than 60 minutes ago.
     *
     * @param applicationCore the client application core
     * @return the logs, or null if there is no application core, or no buffered logs and no recent log file
     */
    public static String getLogsFromMemoryBuffer(ApplicationCore applicationCore) {

        // No application? no logs!
        if (applicationCore == null) {
            return null;
        }

        String stringRelatedToLog = null;
        LoggingFIFOBuffer buf = Log.getLogBuffer();
        if (buf != null) {
            stringRelatedToLog = buf.readLogs();
        }
        File crashLog = new File(Log.getLogFileDirectory().getAbsolutePath() +
                File.separatorChar +
                applicationCore.getPackageName() +
                ".log");
        if (crashLog.exists()) {
            // Check if crash log has been dumped less than 60 min from now.
            // We don't report a crash older than 60 min.
            final long MAX_CRASH_DURATION_MILLIS = TimeUnit.MINUTES.toMillis(60);
            long crashDuration = System.currentTimeMillis() - crashLog.lastModified();
            if (crashDuration < MAX_CRASH_DURATION_MILLIS) {
                // prepend crash log to the string returned by the log buffer.
                stringRelatedToLog = appendCrashLog(crashLog, stringRelatedToLog);
            }
        }

        return stringRelatedToLog;
    }

    /**
     * Returns the file's bytes followed directly by the buffer bytes, with no separator. Null
     * buffer bytes give null without reading the file. An empty file leaves the buffer bytes
     * unchanged. A read failure returns null, dropping the buffer bytes too.
     */
    private static byte[] appendLogFileBytes(File crashLog, byte[] stringRelatedToLog) {

        if (stringRelatedToLog == null){
            return null;
        }

        try {
            InputStream inputStream = new FileInputStream(crashLog);
            // For a freshly opened FileInputStream, available() is the file length, so the whole
            // file is read.
            byte[] fileBytes = FileHelper.readStreamAsByteArray(inputStream, inputStream.available(), true);

            if (!Util.isEmpty(fileBytes)) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                outputStream.write(fileBytes);
                outputStream.write(stringRelatedToLog);
                stringRelatedToLog = outputStream.toByteArray();
            }
        } catch (IOException e) {
            if (Log.sLogLevel <= Log.DEBUG) {
            }
            return null;
        }

        return stringRelatedToLog;
    }

}
