package com.flurry.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

/**
 * Stand-in for the analytics vendor SDK (the only served version lacks these members): the device id: 16 random bytes made once and kept in the app's files; loading it sends
 * the id-ready event.
 */
public final class bs {
    private static final bs INSTANCE = new bs();
    private byte[] id;

    public static bs a() {
        return INSTANCE;
    }

    /**
     * True once the id is ready.
     */
    public synchronized boolean c() {
        return id != null;
    }

    public synchronized byte[] e() {
        return id;
    }

    void load(Context context) {
        File file = new File(context.getFilesDir(), ".flurry_device_id");
        byte[] loaded = new byte[16];
        try {
            if (file.length() == loaded.length) {
                try (FileInputStream in = new FileInputStream(file)) {
                    if (in.read(loaded) != loaded.length) {
                        throw new IOException("short id file");
                    }
                }
            } else {
                new SecureRandom().nextBytes(loaded);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(loaded);
                }
            }
        } catch (IOException e) {
            db.a("FlurryId", "cannot keep the device id", e);
        }
        synchronized (this) {
            id = loaded;
        }
        cw.a().dispatch(new bt());
    }
}
