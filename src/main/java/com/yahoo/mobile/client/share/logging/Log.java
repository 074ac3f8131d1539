/*
 * Routes each message to the platform log and, depending on setup, also to an in-memory FIFO
 * buffer and a size-capped file. Initialize must run first: it stores the application context,
 * reads the level, buffer size, file flag and file size from resources, then on a worker thread
 * registers a preference listener that can raise the level to DEBUG, and chains an
 * uncaught-exception handler through wtf. The level methods compare against the shared sLogLevel
 * before calling printLog, which appends to the buffer, writes the file under fileHandlerLock once
 * initFileLogging has set a directory, and finally calls android.util.Log.
 */
package com.yahoo.mobile.client.share.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.yahoo.mobile.client.android.libs.yapps.R;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;
import com.yahoo.mobile.client.share.util.Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Uses platform's {@link android.util.Log}, with an additional in-memory buffer and optional file logging.
 */
public class Log {

    /**
     * Appended to logFileName for both the log file and its ".lck" lock file; after Initialize the
     * file is "<filesDir>/<package>.log", the same path DebugHelperBase reads back when attaching
     * recent crash logs.
     */
    public static final String LOG_FILE_EXTENSION = ".log";

    /**
     * The stored value is the string form of a boolean, parsed in applyLogLevel; only a change to
     * this key triggers the listener's work.
     */
    public static final String PREFS_ID_DEBUG_LOGS = "pref_DebugLogs";

    /** Priority constant for {@link #println}. */
    public static final int ALL = 0;
    /** Priority constant for {@link #println}. */
    public static final int VERBOSE = 2;
    /** Priority constant for {@link #println}. */
    public static final int DEBUG = 3;
    /** Priority constant for {@link #println}. */
    public static final int INFO = 4;
    /** Priority constant for {@link #println}. */
    public static final int WARN = 5;
    /** Priority constant for {@link #println}. */
    public static final int ERROR = 6;
    /** Priority constant for {@link #println}. */
    public static final int ASSERT = 7;

    /**
     * Threshold compared by "sLogLevel <= level": with the default WARN (5), w and e pass while d
     * (3) and v (2) are dropped. It is public and mutable, and DebugHelperBase reads it directly.
     */
    public static int sLogLevel = WARN;
    /**
     * Set only in Initialize; applyLogLevel dereferences it, so any preference path must run after
     * Initialize has stored it.
     */
    private static Context appContext;
    /**
     * Null until Initialize; addToBuffer skips the buffer while it is null, and DebugHelperBase
     * reads it through getLogBuffer.
     */
    private static LoggingFIFOBuffer logBuffer;
    // default max log file size = 250k
    private static int maxFileSize = 250000;
    // default log file name
    // this is initialized in Initialize()
    private static String logFileName = "com.yahoo.yapps.log";

    // append to file when the process restarts or by default
    private static boolean appendToFile = true;

    /**
     * Null until initFileLogging; printLog writes to the file only when both this and
     * fileLoggingEnabled are set.
     */
    private static File logFileDirectory;
    private static boolean fileLoggingEnabled;
    /**
     * Created lazily inside fileHandlerLock on the first file write; volatile so a handler
     * assigned by one thread is visible to others.
     */
    private static volatile FileHandler fileHandler;
    /**
     * Serializes creating, publishing to and flushing fileHandler, so concurrent printLog calls
     * neither open two handlers nor interleave records.
     */
    private static Object fileHandlerLock = new Object();


    /**
     * When true, printLog and joinArgs prefix each message with "threadId,threadName ", e.g.
     * "12,main ".
     */
    private static boolean threadInfoEnabled;

    private static final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener
            = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String prefKey) {
            // Ignores changes to any other key, and a null key or prefs, so unrelated preference
            // writes leave the level alone.
            if (!Util.isEmpty(prefKey) && PREFS_ID_DEBUG_LOGS.equals(prefKey) && prefs != null) {
                applyPreferences(prefs);

                if (sLogLevel <= DEBUG) {
                    String message = "NEW LOG LEVEL = " + sLogLevel;
                }
            }
        }
    };

    private static void applyPreferences(SharedPreferences prefs) {

        // A missing key yields "false", which restores the level from resources rather than
        // keeping whatever was set before.
        String value = prefs.getString(PREFS_ID_DEBUG_LOGS, Boolean.toString(false));
        applyLogLevel(value);

    }

    private static void applyLogLevel(String settingsValue) {
        // Boolean.valueOf is true only for "true" in any case, so "TRUE" sets DEBUG (3) while
        // "yes", "" or null fall back to the DEBUG_LEVEL resource.
        if (Boolean.valueOf(settingsValue)) {
            sLogLevel = DEBUG;
        } else {
            // Reached only through applyPreferences, which Initialize arranges after appContext is
            // assigned.
            Resources r = appContext.getResources();
            if (r != null) {
                sLogLevel = r.getInteger(R.integer.DEBUG_LEVEL);
            }
        }
    }

    /**
     * Required initialization. Recommended in Application.onCreate()
     *
     * @param context application Context to init the singleton
     */
    public static void Initialize(Context context) {

        // The application context is kept rather than the caller's, since it lives in a static
        // field for the whole process.
        appContext = context.getApplicationContext();

        // Replaces the default "com.yahoo.yapps" name with the package name, so every app writes
        // its own log file.
        logFileName = appContext.getPackageName();

        // get thresholds
        Resources resources =  appContext.getResources();
        if (resources != null) {

            // One resource sizes both the in-memory buffer and, below, the file limit passed to
            // FileHandler.
            logBuffer = new LoggingFIFOBuffer(resources.getInteger(R.integer.LOG_FILE_MAX_SIZE));

            // get preference
            sLogLevel = resources.getInteger(R.integer.DEBUG_LEVEL);

            fileLoggingEnabled = resources.getBoolean(R.bool.FILE_LOGGING_ENABLED);

            // Max log file size
            maxFileSize = resources.getInteger(R.integer.LOG_FILE_MAX_SIZE);

        } else {
            //default logging to in-memory and ERROR level
            logBuffer = new LoggingFIFOBuffer(maxFileSize);
            // Without resources the buffer keeps the 250000 default capacity, only errors are
            // logged, and file logging stays disabled.
            sLogLevel = ERROR;
        }

        // Preferences are read off the calling thread; until this runs, sLogLevel holds the
        // resource value, and afterwards it may switch to DEBUG.
        ThreadPoolExecutorSingleton.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = appContext.getSharedPreferences(Util.getSharedPrefsId(appContext),
                        Context.MODE_PRIVATE);
                if (prefs != null) {
                    prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
                    applyPreferences(prefs);
                }
            }
        });

        // Captured before replacement so the new handler can pass the exception on after recording
        // it.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable t) {
                // wtf ignores sLogLevel, so the uncaught exception and its stack trace reach the
                // buffer, file and platform log at ERROR whatever the level.
                Log.wtf(thread.getName() + "-" + thread.getId(), "UNCAUGHT EXCEPTION", t);

                previousHandler.uncaughtException(thread, t);
            }
        });

        if (sLogLevel <= DEBUG) {
            String message = "Initialize: sLogLevel=" + sLogLevel;
        }

    }

    public static void d(String tag, String msg) {
        if (sLogLevel <= DEBUG) {
            printLog(DEBUG, tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sLogLevel <= ERROR) {
            printLog(ERROR, tag, msg);
        }
    }

    public static LoggingFIFOBuffer getLogBuffer() {
        return logBuffer;
    }

    public static File getLogFileDirectory() {
        return logFileDirectory;
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    public static void i(String tag, String msg) {
        if (sLogLevel <= INFO) {
            printLog(INFO, tag, msg);
        }
    }

    /**
     * Sets the directory used for file logging to the context's files dir, unless it is already set.
     * @param ctx context from which to get files dir.
     */
    public static void initFileLogging(Context ctx) {

        // Only the first non-null context sets the directory; later calls keep it, so file logging
        // cannot be redirected once set.
        if ( ctx != null && logFileDirectory == null) {
            logFileDirectory = ctx.getFilesDir();
        }
    }

    public static boolean isLoggable(String tag, int level) {
        return android.util.Log.isLoggable(tag, level);
    }

    /**
     * <p>This works like {@link android.util.Log#println Android Log}.
     * Use this only if you are specifically migrating.</p>
     * <p>Otherwise recommended just using {@link #d}, {@link #e}, {@link #i},
     * {@link #v}, or {@link #w}.</p>
     *
     */
    public static int println(int priority, String tag, String msg) {
        // Bypasses the sLogLevel check that d, e, i, v and w apply, so the message is always
        // recorded.
        return printLog(priority, tag, msg);
    }

    /**
     * <p>This works exactly like {@link #println}, except it logs a compound message.</p>
     *
     * @deprecated
     */
    @Deprecated
    public static int println(int priority, String tag, Object... msg) {
        return println(priority, tag, joinArgs(msg));
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void showThreadInfo(boolean enabled) {
        threadInfoEnabled = enabled;
    }

    public static void v(String tag, String msg) {
        if (sLogLevel <= VERBOSE) {
            printLog(VERBOSE, tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sLogLevel <= WARN) {
            printLog(WARN, tag, msg);
        }
    }

    public static void wtf(String tag, String msg) {
        printLog(ERROR, tag, msg);
    }


    public static void wtf(String tag, Throwable tr) {
        wtf(tag, android.util.Log.getStackTraceString(tr));
    }

    public static void d(String tag, Throwable tr) {
        if (sLogLevel <= DEBUG) {
            android.util.Log.getStackTraceString(tr);
        }
    }

    public static void e(String tag, Throwable tr) {
        if (sLogLevel <= ERROR) {
            android.util.Log.getStackTraceString(tr);
        }
    }

    public static void i(String tag, Throwable tr) {
        if (sLogLevel <= INFO) {
            android.util.Log.getStackTraceString(tr);
        }
    }

    public static void v(String tag, Throwable tr) {
        if (sLogLevel <= VERBOSE) {
            android.util.Log.getStackTraceString(tr);
        }
    }

    public static void w(String tag, Throwable tr) {
        if (sLogLevel <= WARN) {
            android.util.Log.getStackTraceString(tr);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (sLogLevel <= DEBUG) {
            msg += "\n" + android.util.Log.getStackTraceString(tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sLogLevel <= ERROR) {
            msg += "\n" + android.util.Log.getStackTraceString(tr);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (sLogLevel <= INFO) {
            msg += "\n" + android.util.Log.getStackTraceString(tr);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (sLogLevel <= VERBOSE) {
            msg += "\n" + android.util.Log.getStackTraceString(tr);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sLogLevel <= WARN) {
            msg += "\n" + android.util.Log.getStackTraceString(tr);
        }
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        wtf(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }

    /**
     * Concatenates arguments with no separators, writing "null" for null elements: ("a", null, 3)
     * gives "anull3", or "12,main anull3" with thread info on.
     */
    private static String joinArgs(Object[] msg) {
        StringBuilder builder = new StringBuilder();
        if (threadInfoEnabled) {
            builder.append(Thread.currentThread().getId());
            builder.append(',');
            builder.append(Thread.currentThread().getName());
            builder.append(' ');
        }
        if (msg != null) {
            for (int i = 0; i<msg.length; i++) {
                builder.append(msg[i] != null ? msg[i].toString() : "null");
            }
        }
        return builder.toString();
    }

    /**
     * @deprecated use other facilities like String.format or StringBuilder
     */
    @Deprecated
    public static void d(String tag, Object... msg) {
        if (sLogLevel <= DEBUG) {
            String message = joinArgs(msg);
        }
    }

    /**
     * @deprecated use other facilities like String.format or StringBuilder
     */
    @Deprecated
    public static void e(String tag, Object... msg) {
        if (sLogLevel <= ERROR) {
            String message = joinArgs(msg);
        }
    }

    /**
     * @deprecated use other facilities like String.format or StringBuilder
     */
    @Deprecated
    public static void i(String tag, Object... msg) {
        if (sLogLevel <= INFO) {
            String message = joinArgs(msg);
        }
    }

    /**
     * @deprecated use other facilities like String.format or StringBuilder
     */
    @Deprecated
    public static void v(String tag, Object... msg) {
        if (sLogLevel <= VERBOSE) {
            String message = joinArgs(msg);
        }
    }

    /**
     * @deprecated use other facilities like String.format or StringBuilder
     */
    @Deprecated
    public static void w(String tag, Object... msg) {
        if (sLogLevel <= WARN) {
            String message = joinArgs(msg);
        }
    }

    /**
     * @deprecated use other facilities like String.format or StringBuilder
     */
    @Deprecated
    public static void d(String tag, Throwable thr, Object... msg) {
        if (sLogLevel <= DEBUG) {
            String message = joinArgs(msg);
        }
    }

    /**
     * @deprecated use other facilities like String.format or StringBuilder
     */
    @Deprecated
    public static void e(String tag, Throwable thr, Object... msg) {
        if (sLogLevel <= ERROR) {
            String message = joinArgs(msg);
        }
    }

    /**
     * @deprecated use other facilities like String.format or StringBuilder
     */
    @Deprecated
    public static void i(String tag, Throwable thr, Object... msg) {
        if (sLogLevel <= INFO) {
            String message = joinArgs(msg);
        }
    }

    /**
     * @deprecated use other facilities like String.format or StringBuilder
     */
    @Deprecated
    public static void v(String tag, Throwable thr, Object... msg) {
        if (sLogLevel <= VERBOSE) {
            String message = joinArgs(msg);
        }
    }

    /**
     * @deprecated use other facilities like String.format or StringBuilder
     */
    @Deprecated
    public static void w(String tag, Throwable thr, Object... msg) {
        if (sLogLevel <= WARN) {
            String message = joinArgs(msg);
        }
    }

    /**
     * Stores the raw message with its current time and one-letter level, without the thread prefix
     * printLog adds for the platform log.
     */
    private static void addToBuffer(int level, String tag, String msg) {
        if (logBuffer != null) {
            logBuffer.addLogRecord(System.currentTimeMillis(), levelLetter(level), tag, msg);
        }
    }

    /**
     * ASSERT, ALL and any other value map to 'N', so they still get a letter in the buffer and
     * file.
     */
    private static char levelLetter(int level) {
        switch(level) {
            case DEBUG: return 'D';
            case ERROR: return 'E';
            case INFO: return 'I';
            case VERBOSE: return 'V';
            case WARN: return 'W';
            default: return 'N';
        }
    }

    /**
     * Produces one line per record as "[threadId]d MMM yyyy HH:mm:ss Z:message"; its
     * SimpleDateFormat is only used from publish calls made under fileHandlerLock.
     */
    protected static class LogTimestampFormatter extends Formatter {

        private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy HH:mm:ss Z");

        @Override
        public String format(LogRecord record) {
            StringBuilder builder = new StringBuilder(50);
            builder.append('[');
            builder.append(record.getThreadID());
            builder.append(']');
            builder.append(dateFormat.format(new Date(record.getMillis())));
            builder.append(':');
            builder.append(record.getMessage());
            builder.append('\n');
            return builder.toString();
        }
    }

    /**
     * Writes in a fixed order: buffer first, then the file, then the platform log, whose return
     * value is passed back to println callers.
     */
    private static int printLog(int level, String tag, String msg) {
        addToBuffer(level, tag, msg);

        // Twenty extra characters leave room for the optional thread prefix without growing the
        // builder.
        StringBuilder builder = new StringBuilder(msg.length() + 20);
        if (threadInfoEnabled) {
            builder.append(Thread.currentThread().getId());
            builder.append(',');
            builder.append(Thread.currentThread().getName());
            builder.append(' ');
        }
        builder.append(msg);

        if (fileLoggingEnabled && logFileDirectory != null) {
            synchronized (fileHandlerLock) {
                // The handler is built once; if construction fails it stays null and the next call
                // retries.
                if (fileHandler == null) {
                    try {
                        String logFilePath = logFileDirectory.getAbsolutePath() +
                                File.separatorChar +
                                logFileName + LOG_FILE_EXTENSION;

                        // Passing a count of 1 keeps a single file that restarts once maxFileSize
                        // bytes are reached, and appendToFile keeps earlier contents across
                        // process restarts.
                        fileHandler = new FileHandler(logFilePath,
                                maxFileSize, 1, appendToFile);

                        fileHandler.setLevel(Level.ALL);
                        fileHandler.setFormatter(new Log.LogTimestampFormatter());
                    } catch (IOException e) {

                        // FileHandler names its lock after the log path plus ".lck"; deleting it
                        // lets the retry on the next call reuse the same file name.
                        StringBuilder lockFileNameBuilder = new StringBuilder(logFileDirectory.getAbsolutePath());
                        lockFileNameBuilder.append(File.separatorChar).append(logFileName).
                                append(LOG_FILE_EXTENSION).append(".lck");

                        String lockFileName = lockFileNameBuilder.toString();

                        // remove the lock file left behind by the failed attempt
                        new File(lockFileName).delete();

                        fileHandler = null;
                    }
                }

                if (fileHandler != null) {
                    // The file line carries the level letter and tag, e.g. an error from tag "Net"
                    // saying "boom" becomes "E/Net: boom".
                    String logMsg = levelLetter(level) + "/" + tag + ": " + msg;
                    // Level.ALL matches the handler's level so every record is accepted, and the
                    // following flush keeps the file current if the process dies.
                    fileHandler.publish(new LogRecord(Level.ALL, logMsg));
                    // commit every log record.
                    fileHandler.flush();
                }
            }
        }

        // Known levels use the matching platform method; ASSERT and unrecognized values go to
        // println with their raw priority.
        switch (level) {
            case VERBOSE: return android.util.Log.v(tag, builder.toString());
            case DEBUG: return android.util.Log.d(tag, builder.toString());
            case INFO: return android.util.Log.i(tag, builder.toString());
            case WARN: return android.util.Log.w(tag, builder.toString());
            case ERROR: return android.util.Log.e(tag, builder.toString());
            case ASSERT: // not translated
            default: return android.util.Log.println(level, tag, builder.toString());
        }
    }

}
