/*
 * Binds the search bar views of a SearchComponent from a source view and releases them again. The
 * constructor looks up each view by id, checks its type and stores it in the matching field of the
 * target. unbind() clears those fields and drops the target, so it can run only once per binding.
 */
package com.yahoo.hkdeals.ui.category;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.SearchViewWrapper;

public class SearchComponent_ViewBinding implements Unbinder {
    private SearchComponent target;

    @UiThread
    public SearchComponent_ViewBinding(SearchComponent target, View source) {
        this.target = target;

        target.leftBt = Utils.findRequiredViewAsType(source, R.id.comp_search_left_bt, "field 'leftBt'", ImageView.class);
        target.rightBt = Utils.findRequiredViewAsType(source, R.id.navigation_notification_num_fl, "field 'rightBt'", RelativeLayout.class);
        target.searchBt = Utils.findRequiredViewAsType(source, R.id.comp_search_bt, "field 'searchBt'", ImageView.class);
        target.clearBt = Utils.findRequiredViewAsType(source, R.id.comp_search_clear_bt, "field 'clearBt'", ImageView.class);
        target.searchLayout = Utils.findRequiredView(source, R.id.comp_search_layout, "field 'searchLayout'");
        target.searchFl = Utils.findRequiredView(source, R.id.comp_search_fl, "field 'searchFl'");
        target.notificationNum = Utils.findRequiredViewAsType(source, R.id.navigation_car_num_tv, "field 'notificationNum'", TextView.class);
        target.mSearchMnc = Utils.findRequiredViewAsType(source, R.id.m_search_mnc, "field 'mSearchMnc'", SearchViewWrapper.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Keeps a local copy so the instance field can be cleared before the target's fields are,
        // and a second call fails at the null check instead of clearing the fields again.
        SearchComponent target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.leftBt = null;
        target.rightBt = null;
        target.searchBt = null;
        target.clearBt = null;
        target.searchLayout = null;
        target.searchFl = null;
        target.notificationNum = null;
        target.mSearchMnc = null;
    }
}
