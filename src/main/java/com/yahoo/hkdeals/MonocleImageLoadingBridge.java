/*
 * Passes image-loader events on to an optional status listener, so the loader's outcome can be
 * reported through that listener's interface. The listener is fixed at construction and may be
 * null, in which case every event is dropped. Started and failed events are passed straight
 * through. A completed load is split further: a null bitmap is reported as a failure rather than a
 * completion.
 */
package com.yahoo.hkdeals;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment;

/**
 * Forwards image loading events to a {@link MonocleEnvironment.IMNCImageLoadingStatusListener}.
 */
class MonocleImageLoadingBridge implements ImageLoadingListener {


    final MonocleEnvironment.IMNCImageLoadingStatusListener statusListener;

    MonocleImageLoadingBridge(NApplication application, MonocleEnvironment.IMNCImageLoadingStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        if (statusListener != null) {
            statusListener.onLoadStarted();
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (statusListener != null) {
            // The loader's failure cause is wrapped in a plain Exception because the status
            // listener only accepts an exception.
            statusListener.onLoadFailed(new Exception(failReason.getCause()));
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (statusListener != null) {
            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (loadedImage != null) {
                statusListener.onLoadComplete((ImageView) view, loadedImage);
            } else {
                statusListener.onLoadFailed(new IllegalStateException("bitmap is null"));
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
