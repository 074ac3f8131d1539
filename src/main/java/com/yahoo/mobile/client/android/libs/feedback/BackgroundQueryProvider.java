package com.yahoo.mobile.client.android.libs.feedback;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Looks up a dogfood user's backyard id from the app store's content provider off the main
 * thread, and hands it (or null) to the listener.
 */
class BackgroundQueryProvider extends AsyncTask<Void, Void, String> {

    private static final Uri BACKYARD_ID_URI =
            Uri.parse("content://com.yahoo.mobile.client.android.yappstore.provider/backyardId");

    private final Context context;
    private final OnQueryCompletedListener listener;

    BackgroundQueryProvider(Context context, OnQueryCompletedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try (Cursor cursor = context.getContentResolver().query(BACKYARD_ID_URI, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // The provider is missing or refused the query: no backyard id.
        }
        return null;
    }

    @Override
    protected void onPostExecute(String backyardId) {
        listener.onQueryTaskCompleted(backyardId);
    }
}
