/*
 * Handles a download-complete broadcast. When the finished download's id matches the one saved
 * under "download_id", it clears the saved id and opens the downloaded file with an install view
 * intent. Other downloads, and broadcasts received when no id is saved, are ignored.
 */
package com.yahoo.hkdeals.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.pelsanex.toolkit.CacheUtil;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        long currentDownLoadId = -1;
        if (CacheUtil.getObject("download_id") != null) {
            currentDownLoadId = (long) CacheUtil.getObject("download_id");
        }
        // Without the -1 check, a broadcast lacking the extra (which defaults to -1) would match
        // when no id is stored.
        if (completeDownLoadId == currentDownLoadId && currentDownLoadId != -1) {
            CacheUtil.clear("download_id");
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            Uri uri = manager.getUriForDownloadedFile(completeDownLoadId);
            // The saved id is already cleared here, so a missing file URI drops the install with
            // no retry.
            if (uri == null) {
                return;
            }
            // NEW_TASK is needed because the activity is started from a receiver's context, not
            // from an activity.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(installIntent);
        }
    }

}
