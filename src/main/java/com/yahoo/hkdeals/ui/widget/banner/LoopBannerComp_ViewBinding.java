/*
 * ButterKnife binding for LoopBannerComp. The constructor looks up the pager, label and dot
 * container by id and assigns them to the component's fields, and unbind sets those fields back to
 * null. unbind can succeed only once, because a second call finds the target already cleared and
 * throws IllegalStateException.
 */
package com.yahoo.hkdeals.ui.widget.banner;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class LoopBannerComp_ViewBinding implements Unbinder {
    private LoopBannerComp target;

    @UiThread
    public LoopBannerComp_ViewBinding(LoopBannerComp target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has a different type. The
        // quoted text names the field in that error message.
        target.actBannerLvp = Utils.findRequiredViewAsType(source, R.id.act_banner_lvp, "field 'actBannerLvp'", LoopViewPager.class);
        target.actSoldOutTv = Utils.findRequiredViewAsType(source, R.id.act_sold_out_tv, "field 'actSoldOutTv'", TextView.class);
        target.actBannerPointLayoutLl = Utils.findRequiredViewAsType(source, R.id.act_banner_point_layout_ll, "field 'actBannerPointLayoutLl'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LoopBannerComp target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.actBannerLvp = null;
        target.actSoldOutTv = null;
        target.actBannerPointLayoutLl = null;
    }
}
