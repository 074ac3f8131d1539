/*
 * Turns an event buffer into one compressed batch record and hands it to VNodeDataProvider to
 * write as a timestamped file, then reports the write status on this actor's queue. The
 * constructor queues init, which loads the persisted batch counter and a SharedPreferences editor
 * before later serializeAsync work. Each payload takes the next batch number and saves the new
 * counter at once, so numbering carries on across restarts. buildPayload gzips the JSON,
 * Base64-encodes it, wraps it in an INSERT statement and URL-encodes it as a q= form field.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.Event;
import com.yahoo.uda.yi13n.internal.I13NEventBuffer;
import com.yahoo.uda.yi13n.internal.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Properties;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSerializer extends Actor {

    public static final String TAG = "NetworkSerializer";

    /**
     * Static, so it is shared by every instance; it stays empty until init runs on the queue.
     */
    private static String batchPrefsName = "";
    private long batchNum = 1;
    private SharedPreferences.Editor prefsEditor;
    private final Context context;
    private VNodeDataProvider vNodeDataProvider;
    private BCookieProvider cookieProvider;
    /**
     * Set by buildPayload and read right after it for the _di field.
     */
    private CookieData cookieData;

    public NetworkSerializer(QueueBase queue, Properties properties, final String logUrl,
                             final Context context, final VNodeDataProvider vNodeDataProvider, final BCookieProvider cookieProvider) {
        super(TAG, queue);
        this.context = context;
        this.vNodeDataProvider = vNodeDataProvider;
        this.cookieProvider = cookieProvider;

        init();
    }

    private void init() {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Must be set before loadBatchNum, which opens preferences under this name.
                batchPrefsName = Utils.getPackageName(context) + "I13NBATCH";

                batchNum = loadBatchNum();

                // If this fails, prefsEditor stays null and saveBatchNum's catch absorbs the later
                // failure.
                try {
                    prefsEditor = context.getApplicationContext().getSharedPreferences(
                            batchPrefsName, Context.MODE_PRIVATE).edit();
                } catch (Exception e) {
                }
            }
        });

    }

    public void serializeAsync(final I13NEventBuffer eventBuffer, final Callback.FlushCallback flushCallback) {
        final NetworkSerializer self = this;
        runAsync(new Runnable() {
            @Override
            public void run() {
                // A null or empty buffer completes with status 0 without writing a file or using
                // up a batch number.
                if(eventBuffer == null || eventBuffer.length()==0) {
                    if(flushCallback != null) {
                        flushCallback.onCompleted(0);
                    }

                    return;
                }

                JSONObject rootObj = new JSONObject();
                try {
                    rootObj.put("fileversion", 1);
                    // Order matters: buildPayload sets cookieData, which the next line reads. On
                    // JSONException the partly filled rootObj is still written.
                    rootObj.put("body", buildPayload(eventBuffer.getEventArray()));
                    rootObj.put("_di", cookieData.deviceId);
                } catch (JSONException jse) {

                }

                String fileName = System.currentTimeMillis() + ".YI13N";
                vNodeDataProvider.writeJsonToFile(fileName, rootObj,
                        new Callback.FileContentWriteCallback() {
                            @Override
                            public void onCompleted(final int status) {
                                // The writer's callback is moved back onto this actor's queue, so
                                // flushCallback runs there.
                                self.runAsync(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(flushCallback != null) {
                                            flushCallback.onCompleted(status);
                                        }
                                    }
                                });
                            }
                        }
                );
            }
        });
    }

    private long loadBatchNum() {
        long result = 1;
        try {
            SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(
                    batchPrefsName,
                    Context.MODE_PRIVATE);

            // A first run, or any error, starts numbering at 1.
            result = preferences.getLong("I13NBATCHNUM", 1);
        } catch (Exception e) {
            result = 1;
        }

        return result;
    }

    private void saveBatchNum() {
        try {
            prefsEditor.putLong("I13NBATCHNUM", batchNum);
            // apply() persists in the background without blocking the queue.
            prefsEditor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * Returns "" on any exception, since the query is never appended. The inner JSON is {"r":
     * events, "bp": batch params with _evcnt}.
     */
    private String buildPayload(JSONArray eventLines) {
        cookieData = cookieProvider.getCookieData();
        StringBuilder query = new StringBuilder();

        JSONObject payload = new JSONObject();
        try {
            JSONObject batchParamJson = Utils.createTransferParams(cookieData, batchNum);
            // The counter moves on before saving, so the stored value is the next number: batch 5
            // is sent and 6 is saved.
            batchNum++;

            batchParamJson.put("_evcnt", eventLines.length());
            saveBatchNum();

            payload.put("r", eventLines);
            payload.put("bp", batchParamJson);

            Logger.d(TAG, "JSON Written into file : " + payload.toString());
            Logger.d(TAG, "Batch param : " + batchParamJson.toString());

            String jsonStr = new String(payload.toString().getBytes("UTF-8"), "UTF-8");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The anonymous subclass sets the protected deflater's level in its initializer;
            // writes are buffered in 4096-byte chunks.
            BufferedOutputStream buf = new BufferedOutputStream(new GZIPOutputStream(baos) {
                {
                    def.setLevel(Deflater.DEFAULT_COMPRESSION);
                }
            }, 4096);

            buf.write(jsonStr.getBytes("UTF-8"));
            // close() flushes the buffer and writes the gzip trailer; reading baos before this
            // would give incomplete data.
            buf.close();

            byte[] compressedWorkers = baos.toByteArray();

            // Base64.DEFAULT wraps lines with newlines, which the URL encoding below turns into
            // %0A.
            String base64CompressedWorkers = Base64.encodeToString(compressedWorkers, Base64.DEFAULT);
            String postJson = "INSERT INTO data.track2 (trackdata) VALUES ('" + base64CompressedWorkers + "')";
            query.append(URLEncoder.encode("q", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(postJson, "UTF-8"));

        } catch (Exception e) {
            Logger.e(TAG, "Error happened when constructing payload : ", e);
        }

        return query.toString();
    }

    public boolean serializeSynchronous(ArrayList<Event> in) {
        return true;
    }
}
