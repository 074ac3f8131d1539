package com.yahoo.hkdeals.helper.image;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yahoo.hkdeals.R;

/**
 * The app's entry to universal-image-loader. init runs from AppStructure.init; the loader itself
 * is configured by NApplication.onCreate. Images show the default item picture while loading and
 * when the URL is empty or fails.
 */
public class UniversalImageLoad {
    private static UniversalImageLoad instance;

    private final DisplayImageOptions defaultOptions;

    private UniversalImageLoad() {
        this.defaultOptions = UniversalDisplayOptions.create(R.mipmap.img_item_default);
    }

    public static void init(Context context) {
        if (instance == null) {
            synchronized (UniversalImageLoad.class) {
                if (instance == null) instance = new UniversalImageLoad();
            }
        }
    }

    public static UniversalImageLoad getInstance() {
        if (instance == null)
            throw new IllegalStateException("UniversalImageLoad uninitialized!");
        return instance;
    }

    public void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, defaultOptions);
    }

    public void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
        // The search SDK hands its album photos as bare file paths; the loader reads them only as file:// URIs.
        if (url != null && url.startsWith("/")) url = ImageDownloader.Scheme.FILE.wrap(url);
        ImageLoader.getInstance().displayImage(url, imageView, defaultOptions, listener);
    }
}
