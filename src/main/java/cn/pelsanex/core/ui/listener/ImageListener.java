/*
 * Adapter for ImageLoadingListener: the started, failed and cancelled events do nothing, so
 * subclasses only have to implement onLoadingComplete.
 */
package cn.pelsanex.core.ui.listener;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public abstract class ImageListener implements ImageLoadingListener{

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
