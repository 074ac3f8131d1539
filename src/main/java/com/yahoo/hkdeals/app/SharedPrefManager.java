/*
 * Wraps one private preferences file in static getters and setters that throw until init has
 * supplied a context. Setters write synchronously with commit and return its result. On top of the
 * primitive types, it stores Serializable objects as Base64 text of their Java serialization. It
 * also fetches a session id over HTTP on a background thread and saves it under the key that
 * getWssid reads.
 */
package com.yahoo.hkdeals.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.pelsanex.toolkit.Lg;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yahoo.hkdeals.model.UrlMgr;
import com.yahoo.hkdeals.model.response.WssidResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class SharedPrefManager {
    /**
     * Set once by init and reused for the life of the process. Every accessor checks it through
     * ensureInitialized.
     */
    private static SharedPreferences preferences;

    private SharedPrefManager() {
    }

    /**
     * Throws NullPointerException instead of returning, so any accessor called before init fails
     * at once.
     */
    static void ensureInitialized() {
        if (preferences == null)
            throw new NullPointerException("SharePreferences is Null!");
    }

    public static boolean contains(String key) {
        ensureInitialized();
        return preferences.contains(key);
    }

    public static SharedPreferences.Editor editor() {
        ensureInitialized();
        return preferences.edit();
    }

    @NonNull
    public static Map<String, ?> getAll() {
        ensureInitialized();
        return preferences.getAll();
    }

    public static boolean getBoolean(String key, boolean defaultVal) {
        ensureInitialized();
        return preferences.getBoolean(key, defaultVal);
    }

    /**
     * Returns an empty string when no ids have been stored yet.
     */
    @NonNull
    public static String getCategoyIds() {
        return getString("com.yahoo.hkdealscategory_ids", "");
    }

    public static float getFloat(String key, float defaultVal) {
        ensureInitialized();
        return preferences.getFloat(key, defaultVal);
    }

    public static int getInt(String key, int defaultVal) {
        ensureInitialized();
        return preferences.getInt(key, defaultVal);
    }

    public static long getLong(String key, long defaultVal) {
        ensureInitialized();
        return preferences.getLong(key, defaultVal);
    }

    /**
     * The prefix is not part of the lookup, so the value is read under key alone.
     */
    public static Object getObject(String key) {
        return getObject(key, "data_cache_");
    }

    public static String getString(String key, String defaultVal) {
        ensureInitialized();
        return preferences.getString(key, defaultVal);
    }

    @Nullable
    public static Set<String> getStringSet(String key, @Nullable Set<String> defaultVal) {
        ensureInitialized();
        return preferences.getStringSet(key, defaultVal);
    }

    public static String getWssid() {
        return getString("com.yahoo.hkdealswssid", "");
    }

    /**
     * Because of the null check, later calls with another context keep the first preferences file.
     */
    public static void init(Context context) {
        if (preferences == null) {
            synchronized (SharedPrefManager.class) {
                preferences = context.getSharedPreferences("hkdeals_system", Context.MODE_PRIVATE);
            }
        }
    }

    public static boolean putBoolean(String key, boolean val) {
        ensureInitialized();
        return preferences.edit().putBoolean(key, val).commit();
    }

    public static boolean putFloat(String key, float val) {
        ensureInitialized();
        return preferences.edit().putFloat(key, val).commit();
    }

    public static boolean putInt(String key, int val) {
        ensureInitialized();
        return preferences.edit().putInt(key, val).commit();
    }

    public static boolean putLong(String key, long val) {
        ensureInitialized();
        return preferences.edit().putLong(key, val).commit();
    }

    public static boolean putString(String key, String val) {
        ensureInitialized();
        return preferences.edit().putString(key, val).commit();
    }

    public static boolean putStringSet(String key, Set<String> val) {
        ensureInitialized();
        return preferences.edit().putStringSet(key, val).commit();
    }

    public static boolean remove(String key) {
        ensureInitialized();
        return preferences.edit().remove(key).commit();
    }

    /**
     * Returns an empty string at once. The stored value arrives later, after the background thread
     * gets an HTTP 200 response, parses the JSON and saves its wssid field, so callers must read
     * getWssid afterwards. Timeouts are 20 s to connect and 30 s to read. Any exception is only
     * printed and leaves the stored value unchanged.
     */
    public static String requestWssid(final String cookie) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStreamReader in;
                BufferedReader buffer;
                String url = UrlMgr.URL_WSSID;
                Lg.print("network", "apppenUrl:" + url);
                try {
                    URL getUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) getUrl.openConnection();
                    connection.setRequestProperty("Content-type", "application/x-java-serialized-object");
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    connection.setConnectTimeout(20000);
                    connection.setReadTimeout(30000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Cookie", cookie);
                    connection.connect();
                    Lg.print("network", "resCode:" + connection.getResponseCode());
                    in = new InputStreamReader(connection.getInputStream(), "utf-8");
                    buffer = new BufferedReader(in);
                    String line;
                    StringBuilder stringBuilder = null;
                    // The body is collected only for a 200 status. Other statuses leave
                    // stringBuilder null, so nothing is parsed or stored.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        stringBuilder = new StringBuilder();
                        while ((line = buffer.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                    }
                    buffer.close();
                    connection.disconnect();
                    if (stringBuilder != null) {
                        Gson gson = new Gson();
                        WssidResponse wssidResponse = gson.fromJson(stringBuilder.toString(),
                                new TypeToken<WssidResponse>() {
                                }.getType());
                        if (wssidResponse != null) {
                            SharedPrefManager.putString("com.yahoo.hkdealswssid", wssidResponse.wssid);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return "";
    }

    public static void saveObject(String key, Object object) {
        saveObject(key, object, "data_cache_");
    }

    public SharedPreferences changeSharePrefPath(Context context, String path) {
        return context.getSharedPreferences(path, Context.MODE_PRIVATE);
    }

    /**
     * Reverses saveObject: a missing or empty key gives null, and otherwise the Base64 text is
     * decoded and deserialized. Stream or class-lookup errors are printed and yield null. A
     * malformed Base64 string makes Base64.decode throw IllegalArgumentException, which this
     * method does not catch.
     */
    public static Object getObject(String key, String prefix) {
        Object object = null;
        String encoded = getString(key, "");
        if (encoded.equals("")) {
            return object;
        }
        byte[] val = Base64.decode(encoded.getBytes(), Base64.DEFAULT);//将Base64字符串解码为字节数组
        ByteArrayInputStream bais = new ByteArrayInputStream(val);
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            object = ois.readObject();
            ois.close();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                bais.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Serializes the object, Base64-encodes the bytes and stores the text under key; perfix is not
     * used. A non-Serializable object throws NotSerializableException inside writeObject, which is
     * printed, and nothing is stored.
     */
    public static void saveObject(String key, Object object, String perfix) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // Base64.DEFAULT inserts line breaks into long output, and the DEFAULT decode in
            // getObject accepts them.
            String val = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            SharedPrefManager.putString(key, val);//将Base64编码后的字符串保存
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
