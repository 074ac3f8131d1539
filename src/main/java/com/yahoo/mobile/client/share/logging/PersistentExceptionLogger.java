package com.yahoo.mobile.client.share.logging;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.share.util.NamedThreadFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Use to read or write exception stack traces to files. Both operations run on a single background executor.
 */
public class PersistentExceptionLogger {
    /**
     * Interface when the task of reading file is complete.
     */
    public interface IReadFileListener {
        void onContentRead(String text);
    }

    /**
     * volatile makes sure other threads see a fully constructed instance under the double-checked
     * locking in getInstance.
     */
    private static volatile PersistentExceptionLogger instance;
    private Context context;
    private ExecutorService executor;

    private PersistentExceptionLogger(Context context) {
        // A single thread runs all reads and writes in submission order, so a read submitted after
        // a write sees that write's file.
        executor =
                Executors.newSingleThreadExecutor(new NamedThreadFactory("PersistentExceptionLogger_serial_threadpool"));
        // The application context is kept so that the long-lived singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; context arguments on later calls are ignored.
     */
    public static PersistentExceptionLogger getInstance(Context context) {
        if (instance == null) {
            synchronized (PersistentExceptionLogger.class) {
                if (instance == null) {
                    instance = new PersistentExceptionLogger(context);
                }
            }
        }
        return instance;
    }

    /**
     * Read the exception stack trace from file on the background executor. After reading, the file gets deleted.
     *
     * @param fileName The file that contains the exception stack trace.
     * @param listener The callback when exception stack trace is read fully.
     */
    public void readExceptionFromFile(@NonNull final String fileName, @NonNull final IReadFileListener listener) {
        // The listener is called on the executor thread, not on the caller's thread.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String content = null;
                StringBuilder contentBuilder = new StringBuilder();
                File file = new File(context.getFilesDir(), fileName);
                // A missing file is reported as null. An existing but empty file is reported as an
                // empty string.
                if (!file.exists()) {
                    listener.onContentRead(null);
                    return;
                }
                BufferedReader bufferedReader = null;
                // readLine strips line terminators and each line gets "\n" added back. On an
                // IOException the text read so far is still delivered, and the file is deleted
                // either way.
                try {
                    bufferedReader = new BufferedReader(new FileReader(file));
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        contentBuilder.append(line);
                        contentBuilder.append("\n");
                    }
                } catch (IOException e) {
                } finally {
                    try {
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (IOException e) {
                    }
                }

                content = contentBuilder.toString();
                listener.onContentRead(content);
            }
        });
    }

    /**
     * Write the exception stack trace into the given file.
     *
     * @param fileName The file that will store the exception stack trace.
     * @param exception The exception to write into file.
     */
    public void writeExceptionToFile(@NonNull final String fileName, @NonNull final Exception exception) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                File file = new File(context.getFilesDir(), fileName);
                FileWriter writer = null;
                try {
                    // false overwrites the file, so it holds only the latest exception.
                    writer = new FileWriter(file, false);
                    PrintWriter printer = new PrintWriter(writer);
                    exception.printStackTrace(printer);
                } catch (IOException e) {
                } finally {
                    // The PrintWriter is never closed itself, so the text reaches the file through
                    // this flush and close.
                    if (writer != null) {
                        try {
                            writer.flush();
                            writer.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }
}
