package com.yahoo.mobile.client.crashmanager.collectors;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The last lines of the system log written by one process.
 */
public final class LogCatCollector {
    private static final int MAX_CHARS = 64 * 1024;

    public static String collectLogCatForPid(int pid) {
        return run("logcat", "-d", "-v", "threadtime", "-t", "500", "--pid=" + pid);
    }

    /**
     * After a native crash the process is gone; its lines are read from the whole log.
     */
    public static String collectLogCatAfterNativeCrashForPid(int pid) {
        String log = run("logcat", "-d", "-v", "threadtime", "-t", "2000");
        if (log == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        String marker = " " + pid + " ";
        for (String line : log.split("\n")) {
            if (line.contains(marker)) {
                result.append(line).append('\n');
            }
        }
        return result.toString();
    }

    private static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            Reader reader = new InputStreamReader(process.getInputStream());
            StringBuilder out = new StringBuilder();
            char[] buffer = new char[8192];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                out.append(buffer, 0, n);
                // The newest lines come last, so the last MAX_CHARS characters are kept.
                if (out.length() > MAX_CHARS) {
                    out.delete(0, out.length() - MAX_CHARS);
                }
            }
            return out.length() > 0 ? out.toString() : null;
        } catch (IOException e) {
            return null;
        }
    }

    private LogCatCollector() {
    }
}
