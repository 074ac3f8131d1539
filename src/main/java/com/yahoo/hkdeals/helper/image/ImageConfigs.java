/*
 * Sets up Universal Image Loader for the app and shares display options and URL helpers.
 * initImageLoader must run before displayImage, because the loader singleton cannot load until it
 * is initialised. initDisplayImageOptions must run before the two static option fields are read,
 * since they stay null until then.
 */
package com.yahoo.hkdeals.helper.image;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.yahoo.hkdeals.R;

public class ImageConfigs {

    /**
     * Shows a transparent placeholder while loading, for an empty URI and on failure, with memory
     * and disk caching; displayImageOptionsNull caches the same way but shows no placeholder.
     */
    public static DisplayImageOptions displayImageOptions;
    public static DisplayImageOptions displayImageOptionsNull;


    /**
     * Size codes that getFormatUrl maps to file-name suffixes.
     */
    public static final int THUMB = 1000;
    public static final int MEDIUM = 1001;
    public static final int LARGE = 1002;

    public static void displayImage(String imageUrl, ImageView imageView,
                                    DisplayImageOptions imageOptions) {
        // A null options argument makes the loader fall back to its own default display options.
        if (imageOptions == null) {
            ImageLoader.getInstance().displayImage(imageUrl, imageView);
        } else {
            ImageLoader.getInstance()
                    .displayImage(imageUrl, imageView, imageOptions);
        }

    }

    public static String getFormatUrl(String imgUrl, int type) {
        // Cuts the URL at its last dot and appends a size suffix: "a/b.png" with THUMB becomes
        // "a/b" plus "-thumb.jpg", giving "a/b-thumb.jpg". The result always ends in jpg, whatever
        // the input extension was.
        imgUrl = imgUrl.substring(0, imgUrl.lastIndexOf("."));
        String suffix = null;
        switch (type) {
            case THUMB:
                suffix = "-thumb.jpg";
                break;
            case MEDIUM:
                suffix = "-medium.jpg";
                break;
            case LARGE:
                suffix = "-large.jpg";
                break;
        }
        return imgUrl + suffix;
    }

    public static void initDisplayImageOptions() {
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_transparency)
                .showImageForEmptyUri(R.drawable.bg_transparency)
                .showImageOnFail(R.drawable.bg_transparency).cacheInMemory(true)
                .cacheOnDisc(true).build();
        displayImageOptionsNull = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).build();
    }

    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

}
