/*
 * Callback that receives a bitmap once a screenshot is captured.
 */
package com.yahoo.mobile.client.android.libs.feedback;

import android.graphics.Bitmap;

public interface OnScreenshotCapturedListener {
    void onScreenshotCaptured(Bitmap bitmap);
}
