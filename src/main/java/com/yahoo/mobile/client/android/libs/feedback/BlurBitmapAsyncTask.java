/*
 * Runs as an AsyncTask: the two rescales happen in doInBackground, and onPostExecute passes only a
 * non-null result to the listener on the main thread.
 */
package com.yahoo.mobile.client.android.libs.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Blurs a screenshot off the main thread (shrinks it, then scales it back up with filtering) and
 * hands the result to the listener.
 */
class BlurBitmapAsyncTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * Each side is divided by this before scaling back up, so a 1080×1920 shot shrinks to 67×120
     * and detail finer than about 16 pixels is lost.
     */
    private static final int SCALE_DOWN_FACTOR = 16;

    private final Bitmap source;
    private final OnScreenshotBlurredListener listener;

    BlurBitmapAsyncTask(Context context, Bitmap source, OnScreenshotBlurredListener listener) {
        this.source = source;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // A null source yields null, which onPostExecute drops without calling the listener.
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(source,
                Math.max(1, width / SCALE_DOWN_FACTOR), Math.max(1, height / SCALE_DOWN_FACTOR), true);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            listener.onScreenshotBlurred(bitmap);
        }
    }
}
