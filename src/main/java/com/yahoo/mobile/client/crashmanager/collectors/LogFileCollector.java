/*
 * Returns the newest maxLines lines of a text file under the app's files directory, joined with
 * newline characters and with no trailing one; a null path, a missing file or a read error gives
 * null.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The last lines of the app's log file (a path relative to the app's files directory).
 */
public final class LogFileCollector {

    public static String collectLogFile(Context context, String path, int maxLines) {
        if (path == null) {
            return null;
        }
        File file = new File(context.getFilesDir(), path);
        if (!file.exists()) {
            return null;
        }
        // A sliding window: each line goes to the back and the oldest is dropped once the deque
        // holds more than maxLines, so memory stays bounded by maxLines. For maxLines 3 and lines
        // a to e the result is "c\nd\ne"; maxLines 0 gives an empty string.
        Deque<String> lines = new ArrayDeque<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.addLast(line);
                if (lines.size() > maxLines) {
                    lines.removeFirst();
                }
            }
        } catch (IOException e) {
            return null;
        }
        return String.join("\n", lines);
    }

    private LogFileCollector() {
    }
}
