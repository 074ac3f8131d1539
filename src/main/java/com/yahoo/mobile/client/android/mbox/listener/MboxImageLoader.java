package com.yahoo.mobile.client.android.mbox.listener;

import android.widget.ImageView;

public interface MboxImageLoader {

    // used for regular image rendering
    void loadImage(String link, ImageView view);

    /**
     * Same contract as loadImage, but the image is drawn rounded.
     */
    void loadRoundedImage(String link, ImageView view);
}
