package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DataCapsuleBase;
import com.yahoo.uda.yi13n.internal.FileToBeUploadedData;
import com.yahoo.uda.yi13n.internal.FileUploadStatusData;
import com.yahoo.uda.yi13n.internal.Observer;
import com.yahoo.uda.yi13n.internal.ReachabilityData;
import com.yahoo.uda.yi13n.internal.VNodeData;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Sends each batch file the {@link VNodeDataProvider} writes to its observers (the
 * {@link Uploader}), deletes it once uploaded or found unreadable, and sends it again after a
 * failed upload, up to {@link #MAX_RETRIES} times; files left over are sent on the next refresh.
 */
public class TransferManager extends ProviderBase implements Observer.OnDataChangeObserver {

    public static final String TAG = "TransferManager";
    static final int MAX_RETRIES = 3;

    private final VNodeDataProvider vNodeDataProvider;
    private final ReachabilityDataProvider reachabilityDataProvider;
    private final Map<String, Integer> retryCounts = new HashMap<>();

    public TransferManager(String name, QueueBase queue, Properties properties, Context context,
                           VNodeDataProvider vNodeDataProvider, ReachabilityDataProvider reachabilityDataProvider) {
        super(name, queue, properties, context);
        this.vNodeDataProvider = vNodeDataProvider;
        this.reachabilityDataProvider = reachabilityDataProvider;
    }

    /**
     * Sends every batch file on disk that is not being uploaded already; the callback gets the
     * number of files on disk.
     */
    protected void forceRefresh(final Callback.TMForceRefreshCallback refreshCallback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                List<String> files = vNodeDataProvider.lsLoggingFiles();
                for (String file : files) {
                    // a file already on its way is not sent twice
                    if (!retryCounts.containsKey(file)) {
                        transfer(file, 0);
                    }
                }
                if (refreshCallback != null) {
                    refreshCallback.onCompleted(0, files.size());
                }
            }
        });
    }

    @Override
    public void onReceived(final ProviderBase sender, final DataCapsuleBase data) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                if (sender instanceof VNodeDataProvider && data instanceof VNodeData) {
                    String fileName = ((VNodeData) data).mFileName;
                    if (fileName != null && fileName.endsWith(".YI13N")) {
                        transfer(fileName, 0);
                    }
                } else if (sender instanceof Uploader && data instanceof FileUploadStatusData) {
                    onUploaded((FileUploadStatusData) data);
                }
            }
        });
    }

    private void onUploaded(FileUploadStatusData status) {
        if (status.mStatusCode == HttpURLConnection.HTTP_OK || status.mStatusCode == -1) {
            retryCounts.remove(status.mFileName);
            vNodeDataProvider.removeFile(status.mFileName);
            return;
        }
        Integer count = retryCounts.get(status.mFileName);
        int retry = (count == null ? 0 : count) + 1;
        if (retry <= MAX_RETRIES) {
            transfer(status.mFileName, retry);
        } else {
            // kept on disk for the next refresh
            retryCounts.remove(status.mFileName);
            Logger.d(TAG, "Upload of " + status.mFileName + " failed " + retry + " times, kept for later");
        }
    }

    /**
     * Files found while the network is down stay on disk for the next refresh.
     */
    private void transfer(String fileName, int retry) {
        ReachabilityData reachability = (ReachabilityData) reachabilityDataProvider.getData();
        if (reachability != null && !reachability.mIsNetworkReachable) {
            retryCounts.remove(fileName);
            return;
        }
        retryCounts.put(fileName, retry);
        FileToBeUploadedData mission = new FileToBeUploadedData(fileName, retry);
        for (Observer.OnDataChangeObserver observer : mObservers) {
            observer.onReceived(this, mission);
        }
    }
}
