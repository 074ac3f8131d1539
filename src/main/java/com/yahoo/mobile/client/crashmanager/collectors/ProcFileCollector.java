package com.yahoo.mobile.client.crashmanager.collectors;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Virtual memory sizes of this process, from /proc/self/status.
 */
public final class ProcFileCollector {

    public static final class VmStatus {
        public long bytesVmPeak;
        public long bytesVmRSS;
        public long bytesVmSize;
    }

    public static VmStatus collectVmStatus() {
        return readVmStatus(new File("/proc/self/status"));
    }

    /**
     * The sizes read from a status file ("VmPeak:  1234 kB" lines), or null when it cannot be read.
     */
    public static VmStatus readVmStatus(File statusFile) {
        VmStatus status = new VmStatus();
        try (BufferedReader reader = new BufferedReader(new FileReader(statusFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 2) {
                    continue;
                }
                // Only the three size lines are parsed: other lines (Name:, State:, ...) carry no number.
                if (parts[0].equals("VmPeak:")) {
                    status.bytesVmPeak = bytesOfKiloBytes(parts[1]);
                } else if (parts[0].equals("VmRSS:")) {
                    status.bytesVmRSS = bytesOfKiloBytes(parts[1]);
                } else if (parts[0].equals("VmSize:")) {
                    status.bytesVmSize = bytesOfKiloBytes(parts[1]);
                }
            }
            return status;
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }

    private static long bytesOfKiloBytes(String kiloBytes) {
        return Long.parseLong(kiloBytes) * 1024L;
    }

    private ProcFileCollector() {
    }
}
