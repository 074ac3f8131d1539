/*
 * Icon view that keeps a default and a highlight image URL and shows one of them according to
 * selection state. setImgData stores both URLs and loads the default, and setSelected reloads the
 * highlight URL when selected or the default when not, each with its own placeholder.
 */
package com.yahoo.hkdeals.ui.widget.slidCategory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.image.UniversalDisplayOptions;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;

public class LandingCollectionImageView extends ImageView {
    private String defaultIconUrl;
    private String highlightIconUrl;
    public LandingCollectionImageView(Context context) {
        this(context,null);
    }

    public LandingCollectionImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LandingCollectionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImgData(String defaultIconUrl,String highlightIconUrl) {
        this.defaultIconUrl = defaultIconUrl;
        this.highlightIconUrl = highlightIconUrl;
        UniversalImageLoad.getInstance().displayImage(defaultIconUrl, this);
    }

    /**
     * Reloads on every call, even when the state is unchanged; setImgData must run first, or the
     * URL used here is still null.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(selected){
            UniversalImageLoad.getInstance().displayImage(highlightIconUrl, this, UniversalDisplayOptions.create(R.mipmap.ic_ctn_defaultbag_orange));
        }else{
            UniversalImageLoad.getInstance().displayImage(defaultIconUrl, this, UniversalDisplayOptions.create(R.mipmap.ic_ctn_defaultbag_normal));
        }
    }
}
