/*
 * Adapts the mbox image-loader callbacks to the app's UniversalImageLoad singleton, which does the
 * display work for both plain and rounded requests.
 */
package com.yahoo.hkdeals.mbox

import android.widget.ImageView

import com.yahoo.hkdeals.helper.image.UniversalImageLoad
import com.yahoo.mobile.client.android.mbox.listener.MboxImageLoader

/**
 * Default MboxImageLoader for Universal
 */
class MboxImageLoaderImpl : MboxImageLoader {

    override fun loadImage(url: String?, imageView: ImageView?) {
        // A missing view is silently ignored, but a null url is still passed on.
        imageView ?: return
        UniversalImageLoad.getInstance().displayImage(url, imageView)
    }

    override fun loadRoundedImage(url: String?, imageView: ImageView?) {
        imageView ?: return
        // Rounded requests add no rounding of their own and display exactly like plain ones.
        loadImage(url, imageView)
    }
}
