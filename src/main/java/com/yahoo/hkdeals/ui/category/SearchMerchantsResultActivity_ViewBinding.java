/*
 * Binds the four layout views that SearchMerchantsResultActivity declares with @BindView, and
 * clears them again on unbind. The one-argument constructor uses the activity's window decor view
 * as the root for the lookups. A second unbind throws.
 */
package com.yahoo.hkdeals.ui.category;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class SearchMerchantsResultActivity_ViewBinding implements Unbinder {
    private SearchMerchantsResultActivity target;

    @UiThread
    public SearchMerchantsResultActivity_ViewBinding(SearchMerchantsResultActivity target) {
        // The decor view holds the whole content view, so this works only after setContentView has
        // been called.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SearchMerchantsResultActivity_ViewBinding(SearchMerchantsResultActivity target, View source) {
        this.target = target;

        target.searchLayout = Utils.findRequiredViewAsType(source, R.id.search_merchants_search_layout, "field 'searchLayout'", FrameLayout.class);
        target.autoLayout = Utils.findRequiredViewAsType(source, R.id.search_merchants_auto_complete_layout, "field 'autoLayout'", FrameLayout.class);
        target.resultCountTv = Utils.findRequiredViewAsType(source, R.id.search_merchants_count, "field 'resultCountTv'", TextView.class);
        target.bottomBarLayout = Utils.findRequiredViewAsType(source, R.id.search_merchants_bottom_bar_layout, "field 'bottomBarLayout'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets the target field be cleared first, and a repeated call fails at the
        // null check.
        SearchMerchantsResultActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.searchLayout = null;
        target.autoLayout = null;
        target.resultCountTv = null;
        target.bottomBarLayout = null;
    }
}
