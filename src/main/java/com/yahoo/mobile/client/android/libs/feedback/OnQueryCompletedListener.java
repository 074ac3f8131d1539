package com.yahoo.mobile.client.android.libs.feedback;

/**
 * A listener for the {@link BackgroundQueryProvider} AsyncTask to interact with callers.
 */
public interface OnQueryCompletedListener {

    /**
     * Called by {@link BackgroundQueryProvider} once a provider task is completed. Provides a backyardId.
     *
     * @param backyardId the backyardId found, may be null or empty.
     */
    void onQueryTaskCompleted(String backyardId);
}
