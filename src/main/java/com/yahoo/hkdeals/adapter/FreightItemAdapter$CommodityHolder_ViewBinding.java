/*
 * Looks up the image, title, spec and quantity views of one commodity row inside the given root
 * view and stores them on the holder, then clears them on unbind. Utils.findRequiredViewAsType
 * throws an IllegalStateException naming the field when an id is missing or has the wrong view
 * type.
 */
package com.yahoo.hkdeals.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class FreightItemAdapter$CommodityHolder_ViewBinding implements Unbinder {
    private FreightItemAdapter.CommodityHolder target;

    @UiThread
    public FreightItemAdapter$CommodityHolder_ViewBinding(FreightItemAdapter.CommodityHolder target, View source) {
        this.target = target;

        target.imageIv = Utils.findRequiredViewAsType(source, R.id.goods_image_iv, "field 'imageIv'", ImageView.class);
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.p_title_tv, "field 'titleTv'", TextView.class);
        target.normTv = Utils.findRequiredViewAsType(source, R.id.p_norms_tv, "field 'normTv'", TextView.class);
        target.numberTv = Utils.findRequiredViewAsType(source, R.id.number_tip_tv, "field 'numberTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FreightItemAdapter.CommodityHolder target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageIv = null;
        target.titleTv = null;
        target.normTv = null;
        target.numberTv = null;
    }
}
