/*
 * A display options builder preset to reset the view before loading, cache in memory and on disk,
 * downscale by an integer sample size and decode to RGB_565. The create methods add one
 * placeholder that is used for an empty URI, during loading and on failure, then build the
 * options.
 */
package com.yahoo.hkdeals.helper.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yahoo.hkdeals.R;

public final class UniversalDisplayOptions extends DisplayImageOptions.Builder{

    public UniversalDisplayOptions() {
        super();
        resetViewBeforeLoading(true);
        cacheOnDisc(true);
        cacheInMemory(true);
        imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha channel.
        bitmapConfig(Bitmap.Config.RGB_565);
    }

    public static DisplayImageOptions create(Drawable drawable){
        DisplayImageOptions.Builder builder = new UniversalDisplayOptions();
        builder.showImageForEmptyUri(drawable);
        builder.showImageOnLoading(drawable);
        builder.showImageOnFail(drawable);
        return builder.build();
    }
    public static DisplayImageOptions create(@DrawableRes int resId){
        DisplayImageOptions.Builder builder = new UniversalDisplayOptions();
        builder.showImageForEmptyUri(resId);
        builder.showImageOnLoading(resId);
        builder.showImageOnFail(resId);
        return builder.build();
    }

    /**
     * Uses a plain builder rather than this preset, so it gets caching and the default placeholder
     * but no view reset, scaling type or RGB_565 setting.
     */
    public static DisplayImageOptions createDefultWebOption(){
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.img_item_default)
                .showImageForEmptyUri(R.mipmap.img_item_default)
                .showImageOnFail(R.mipmap.img_item_default).cacheInMemory(true)
                .cacheOnDisc(true).build();
    }

}
