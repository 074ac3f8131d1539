/*
 * Reads or creates the id once per process and caches it in a static field, so later calls return
 * the same string without touching the disk; the method is synchronized so two threads cannot both
 * create and write a new id.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;

import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A random id made at the first call after installation and kept in the app's files.
 */
public final class InstallationCollector {
    private static final String FILE_NAME = "ycm_installation_id";
    private static String installationId;

    public static synchronized String installationId(Context context) {
        if (installationId == null) {
            // The file sits in the app's private files directory, so clearing the app's data
            // removes it and the next call makes a new id.
            File file = new File(context.getFilesDir(), FILE_NAME);
            try {
                if (file.exists()) {
                    try (FileInputStream in = new FileInputStream(file)) {
                        // Trimming drops surrounding whitespace such as a trailing newline.
                        installationId = Util.readStream(in, 100).trim();
                    }
                } else {
                    installationId = Util.getRandomUuidString();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(Util.toUtf8(installationId));
                    }
                }
            } catch (IOException e) {
                // A failed read leaves the cache empty, so a later call tries again; a failed
                // write comes after the new id is cached, so this process keeps using it.
                throw new RuntimeException(e);
            }
        }
        return installationId;
    }

    private InstallationCollector() {
    }
}
