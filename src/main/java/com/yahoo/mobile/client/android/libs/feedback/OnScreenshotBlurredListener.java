/*
 * Callback that receives the blurred copy of a screenshot bitmap.
 */
package com.yahoo.mobile.client.android.libs.feedback;

import android.graphics.Bitmap;

public interface OnScreenshotBlurredListener {
    void onScreenshotBlurred(Bitmap bitmap);
}
