/*
 * Takes snapshots of process, memory, disk, device and network state together with the release
 * name. Each snapshot is turned into JSON and copied into a direct buffer that getBuffer hands
 * out. The constructor takes a first snapshot and setReleaseName takes another, so the buffer
 * follows the latest name. setReleaseName and snapshot both run under the object's lock.
 * ContextInfo is the plain record used in both directions: toJson writes it, and fromJson rebuilds
 * it from a saved file that uses the same keys.
 */
package com.yahoo.mobile.client.share.crashmanager;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.yahoo.mobile.client.crashmanager.collectors.UsageCollector;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The app's situation when a report is made (process, memory, disk, network, device state), and
 * the release name the app gave. The latest snapshot, as JSON, is also kept in a buffer that
 * native crash capture saves beside a crash.
 */
class YCrashContext {
    /**
     * When a snapshot's JSON is larger than this, the snapshot is still returned but not written,
     * so the buffer keeps the previous snapshot.
     */
    private static final int BUFFER_SIZE = 4 * 1024;

    private final Application application;
    private final long appStartTime;
    private final ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
    /**
     * After construction it changes only in setReleaseName, under the lock, and snapshot reads it.
     */
    private String releaseName;

    YCrashContext(Application application, long appStartTime, String releaseName) {
        this.application = application;
        this.appStartTime = appStartTime;
        this.releaseName = releaseName;
        snapshot();
    }

    /**
     * The buffer is handed out as is. After a snapshot, its position equals the JSON's length, and
     * clear only resets position and limit, so bytes past that point may be left over from a
     * longer earlier snapshot.
     */
    ByteBuffer getBuffer() {
        return buffer;
    }

    synchronized void setReleaseName(String releaseName) {
        // The field must be set before snapshot runs, because snapshot reads it. The name is also
        // saved to preferences, where loadContextData can read it back.
        this.releaseName = releaseName;
        YCrashReportUtil.saveContextData(application, releaseName);
        snapshot();
    }

    synchronized ContextInfo snapshot() {
        ContextInfo info = new ContextInfo();
        PackageInfo packageInfo = YCrashReportUtil.getPackageInfo(application);
        info.appVersionCode = packageInfo != null ? packageInfo.versionCode : -1;
        info.appProcessId = Process.myPid();
        info.appStartTime = appStartTime;
        info.diskBytesFree = UsageCollector.getDiskBytesFree();
        info.diskBytesTotal = UsageCollector.getDiskBytesTotal();
        info.memoryBytesTotal = UsageCollector.getMemoryBytesTotal();
        info.memoryBytesUsed = UsageCollector.getMemoryBytesUsed();
        PackageManager manager = application.getPackageManager();
        info.appInstallerName = manager.getInstallerPackageName(application.getPackageName());
        // isInstantApp exists only from API 26 (O); older devices report -1, meaning unknown.
        info.appIsInstant = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? (manager.isInstantApp() ? 1 : 0) : -1;
        info.appReleaseName = releaseName;
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        // Lower importance values are further in front: IMPORTANCE_FOREGROUND (100) gives
        // foreground, while IMPORTANCE_VISIBLE (200) or any higher value gives background.
        info.appState = process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                ? "foreground" : "background";
        TelephonyManager telephony = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        info.devCarrierName = telephony == null ? null : telephony.getNetworkOperatorName();
        info.devLocaleName = Locale.getDefault().toString();
        // Every orientation other than landscape, including undefined, is reported as portrait.
        info.devOrientation = application.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
        ConnectivityManager connectivity =
                (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        // With no active network the state is "disconnected" and the type is null. Otherwise the
        // enum name is lowercased with Locale.US, e.g. CONNECTED becomes "connected", so a device
        // locale such as Turkish cannot change the letters.
        info.netState = network == null ? "disconnected" : network.getState().name().toLowerCase(Locale.US);
        info.netType = network == null ? null : network.getTypeName();
        byte[] json = info.toJson().getBytes(StandardCharsets.UTF_8);
        // The check is needed because put would throw BufferOverflowException for JSON longer than
        // the 4 KiB capacity.
        if (json.length <= buffer.capacity()) {
            buffer.clear();
            buffer.put(json);
        }
        return info;
    }

    /**
     * The JSON keys match the field names exactly, so toJson and fromJson must be changed
     * together.
     */
    static final class ContextInfo {
        int appVersionCode;
        int appProcessId;
        long appStartTime;
        long diskBytesFree;
        long diskBytesTotal;
        long memoryBytesTotal;
        long memoryBytesUsed;
        String appInstallerName;
        /** 1 instant app, 0 installed, -1 unknown. */
        int appIsInstant;
        String appReleaseName;
        String appState;
        String devCarrierName;
        String devLocaleName;
        String devOrientation;
        String netState;
        String netType;

        String toJson() {
            try {
                // JSONObject.put with a null value drops the key, so null strings are absent from
                // the JSON and come back as null through optString in fromJson.
                return new JSONObject()
                        .put("appVersionCode", appVersionCode).put("appProcessId", appProcessId)
                        .put("appStartTime", appStartTime).put("diskBytesFree", diskBytesFree)
                        .put("diskBytesTotal", diskBytesTotal).put("memoryBytesTotal", memoryBytesTotal)
                        .put("memoryBytesUsed", memoryBytesUsed).put("appInstallerName", appInstallerName)
                        .put("appIsInstant", appIsInstant).put("appReleaseName", appReleaseName)
                        .put("appState", appState).put("devCarrierName", devCarrierName)
                        .put("devLocaleName", devLocaleName).put("devOrientation", devOrientation)
                        .put("netState", netState).put("netType", netType).toString();
            } catch (JSONException e) {
                // put fails only on non-finite numbers or a null name, which these literal keys
                // and int and long fields cannot produce, so the checked exception is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }

        static ContextInfo fromJson(String text) throws JSONException {
            JSONObject json = new JSONObject(text);
            ContextInfo info = new ContextInfo();
            // Only these three keys are required, and a missing one throws JSONException. Missing
            // sizes read as 0, and a missing appIsInstant reads as -1, unknown.
            info.appVersionCode = json.getInt("appVersionCode");
            info.appProcessId = json.getInt("appProcessId");
            info.appStartTime = json.getLong("appStartTime");
            info.diskBytesFree = json.optLong("diskBytesFree");
            info.diskBytesTotal = json.optLong("diskBytesTotal");
            info.memoryBytesTotal = json.optLong("memoryBytesTotal");
            info.memoryBytesUsed = json.optLong("memoryBytesUsed");
            info.appInstallerName = json.optString("appInstallerName", null);
            info.appIsInstant = json.optInt("appIsInstant", -1);
            info.appReleaseName = json.optString("appReleaseName", null);
            info.appState = json.optString("appState", null);
            info.devCarrierName = json.optString("devCarrierName", null);
            info.devLocaleName = json.optString("devLocaleName", null);
            info.devOrientation = json.optString("devOrientation", null);
            info.netState = json.optString("netState", null);
            info.netType = json.optString("netType", null);
            return info;
        }
    }
}
