/*
 * Looks up the five child views of an exchange-area row inside the given root view and stores them
 * on the holder's fields, then clears them again on unbind. Each lookup goes through
 * Utils.findRequiredViewAsType, which throws an IllegalStateException naming the field when the id
 * is absent or the view has another type. A layout missing any of these ids therefore fails when
 * the binding is built.
 */
package com.yahoo.hkdeals.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class ExchangeAreaAdapter$MyAreaViewHolder_ViewBinding implements Unbinder {
    private ExchangeAreaAdapter.MyAreaViewHolder target;

    @UiThread
    public ExchangeAreaAdapter$MyAreaViewHolder_ViewBinding(ExchangeAreaAdapter.MyAreaViewHolder target, View source) {
        this.target = target;

        target.areaNameTv = Utils.findRequiredViewAsType(source, R.id.area_name_tv, "field 'areaNameTv'", TextView.class);
        target.areaDetailNameTv = Utils.findRequiredViewAsType(source, R.id.area_detail_name_tv, "field 'areaDetailNameTv'", TextView.class);
        target.areaBusinessTimeTv = Utils.findRequiredViewAsType(source, R.id.area_business_time_tv, "field 'areaBusinessTimeTv'", TextView.class);
        target.searchMapLl = Utils.findRequiredViewAsType(source, R.id.search_map_ll, "field 'searchMapLl'", LinearLayout.class);
        target.choseAreaCb = Utils.findRequiredViewAsType(source, R.id.chose_area_cb, "field 'choseAreaCb'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ExchangeAreaAdapter.MyAreaViewHolder target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.areaNameTv = null;
        target.areaDetailNameTv = null;
        target.areaBusinessTimeTv = null;
        target.searchMapLl = null;
        target.choseAreaCb = null;
    }
}
