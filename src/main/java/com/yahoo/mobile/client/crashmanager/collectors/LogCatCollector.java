package com.yahoo.mobile.client.crashmanager.collectors;

import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.IOException;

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
            return Util.readStream(process.getInputStream(), MAX_CHARS);
        } catch (IOException e) {
            return null;
        }
    }

    private LogCatCollector() {
    }
}
