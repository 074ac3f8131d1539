/*
 * Looks up the variant container, freight text, price and price-tip views of one freight row
 * inside the given root view and stores them on the holder, then clears them on unbind.
 * Utils.findRequiredViewAsType throws an IllegalStateException naming the field when an id is
 * missing or its view is not of the expected type.
 */
package com.yahoo.hkdeals.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.PriceTextView;

public class FreightItemAdapter$MyViewHolder_ViewBinding implements Unbinder {
    private FreightItemAdapter.MyViewHolder target;

    @UiThread
    public FreightItemAdapter$MyViewHolder_ViewBinding(FreightItemAdapter.MyViewHolder target, View source) {
        this.target = target;

        target.itemLayout = Utils.findRequiredViewAsType(source, R.id.view_item_detail_layout, "field 'itemLayout'", LinearLayout.class);
        target.singleFreightTv = Utils.findRequiredViewAsType(source, R.id.single_freight_tv, "field 'singleFreightTv'", TextView.class);
        target.priceTv = Utils.findRequiredViewAsType(source, R.id.price_tv, "field 'priceTv'", PriceTextView.class);
        target.priveTipTv = Utils.findRequiredViewAsType(source, R.id.price_tv_tip, "field 'priveTipTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FreightItemAdapter.MyViewHolder target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemLayout = null;
        target.singleFreightTv = null;
        target.priceTv = null;
        target.priveTipTv = null;
    }
}
