/*
 * Persists small values between launches. Integers go to one private SharedPreferences file.
 * Serializable objects are written with Java serialization, each to its own file under
 * files/cache_util. Every call reads context, so it must be set before the first use or a
 * NullPointerException follows. clear removes a key from both stores.
 */
package cn.pelsanex.toolkit;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Values kept across launches: integers in shared preferences, serializable objects in files of
 * the app's own storage. The application sets context first.
 */
public class CacheUtil {
    private static final String PREFERENCES = "cache_util";
    private static final String OBJECT_DIR = "cache_util";

    public static Context context;

    public static int getInteger(String key) {
        // An absent key reads as 0, so a stored 0 and no value look the same.
        return preferences().getInt(key, 0);
    }

    public static void saveInteger(String key, int value) {
        // apply writes to disk in the background, but getInteger sees the new value at once.
        preferences().edit().putInt(key, value).apply();
    }

    /**
     * The object kept under key, or null when none is kept or it cannot be read.
     */
    public static Object getObject(String key) {
        File file = objectFile(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Lg.print("CacheUtil", "cannot read " + key + ": " + e);
            return null;
        }
    }

    /**
     * Keeps a serializable object under key.
     */
    public static void saveObject(String key, Object value) {
        // Any existing file for the key is overwritten. A failure, including
        // NotSerializableException for a value that is not serializable, is only logged, and the
        // caller is not told.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(objectFile(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            Lg.print("CacheUtil", "cannot keep " + key + ": " + e);
        }
    }

    public static void clear(String key) {
        // The result of delete is not checked, so clearing a key that has no file does nothing
        // there.
        objectFile(key).delete();
        preferences().edit().remove(key).apply();
    }

    private static SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static File objectFile(String key) {
        File dir = new File(context.getFilesDir(), OBJECT_DIR);
        dir.mkdirs();
        try {
            // SHA-1 turns any key into a fixed-length file name. %040x left-pads the 160-bit value
            // with zeros to exactly 40 hex digits.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%040x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
