/*
 * Wires StoreActivity's view fields to the views in its layout, and later releases them. The
 * constructor looks up 21 ids under a source view. Where a class is given, it casts the view to
 * that class. Each result is assigned straight into the activity's package-visible fields, and
 * unbind sets every one of those 21 fields back to null. The activity keeps the views. This object
 * only holds the activity reference between construction and unbind.
 */
package com.yahoo.hkdeals.ui.store;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.ObservableScrollView;

public class StoreActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind uses the null state to detect that it has
   * already run.
   */
  private StoreActivity target;

  /**
   * Searches from the window's decor view, so every id below must already be in the activity's
   * content hierarchy when this runs.
   */
  @UiThread
  public StoreActivity_ViewBinding(StoreActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StoreActivity_ViewBinding(StoreActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent or the view is not of
    // the requested class. A layout change that drops or retypes one of these views therefore
    // fails at bind time, not at first use.
    target.mscrollview = Utils.findRequiredViewAsType(source, R.id.store_scroll_view, "field 'mscrollview'", ObservableScrollView.class);
    target.storebglayout = Utils.findRequiredViewAsType(source, R.id.store_id, "field 'storebglayout'", LinearLayout.class);
    // mclayout, storeSearchWrapper, shadeV and bottomV are bound as plain View, so any view class
    // in the layout is accepted for them.
    target.mclayout = Utils.findRequiredView(source, R.id.store_mc_layout, "field 'mclayout'");
    target.bgiv = Utils.findRequiredViewAsType(source, R.id.store_bg_iv_id, "field 'bgiv'", FrameLayout.class);
    target.storename = Utils.findRequiredViewAsType(source, R.id.store_name_id, "field 'storename'", TextView.class);
    target.storehome = Utils.findRequiredViewAsType(source, R.id.store_home_id, "field 'storehome'", TextView.class);
    target.storeinfo = Utils.findRequiredViewAsType(source, R.id.store_info_id, "field 'storeinfo'", TextView.class);
    target.storecontact = Utils.findRequiredViewAsType(source, R.id.store_contact_id, "field 'storecontact'", TextView.class);
    target.categorylayout = Utils.findRequiredViewAsType(source, R.id.store_category_layout, "field 'categorylayout'", RelativeLayout.class);
    target.allcategory = Utils.findRequiredViewAsType(source, R.id.store_all_id, "field 'allcategory'", TextView.class);
    target.storecounts = Utils.findRequiredViewAsType(source, R.id.store_counts_id, "field 'storecounts'", TextView.class);
    target.categoryiv = Utils.findRequiredViewAsType(source, R.id.iv_category_id, "field 'categoryiv'", ImageView.class);
    target.gvlayout = Utils.findRequiredViewAsType(source, R.id.store_grid_view_layout, "field 'gvlayout'", GridView.class);
    target.storeSrl = Utils.findRequiredViewAsType(source, R.id.store_srl, "field 'storeSrl'", SwipeRefreshLayout.class);
    target.emptylayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptylayout'", RelativeLayout.class);
    target.storesearchlayout = Utils.findRequiredViewAsType(source, R.id.store_search_layout, "field 'storesearchlayout'", FrameLayout.class);
    target.storeSearchWrapper = Utils.findRequiredView(source, R.id.store_search_layout_wrapper, "field 'storeSearchWrapper'");
    target.storecollectcb = Utils.findRequiredViewAsType(source, R.id.store_collect_cb, "field 'storecollectcb'", CheckBox.class);
    target.loaddinglayout = Utils.findRequiredViewAsType(source, R.id.store_loadding, "field 'loaddinglayout'", LinearLayout.class);
    target.shadeV = Utils.findRequiredView(source, R.id.shade_v, "field 'shadeV'");
    target.bottomV = Utils.findRequiredView(source, R.id.store_bottom, "field 'bottomV'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local and the field cleared first, so a second call throws instead
    // of nulling the fields again.
    StoreActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its view tree. Any code that touches
    // these fields after unbinding sees null.
    target.mscrollview = null;
    target.storebglayout = null;
    target.mclayout = null;
    target.bgiv = null;
    target.storename = null;
    target.storehome = null;
    target.storeinfo = null;
    target.storecontact = null;
    target.categorylayout = null;
    target.allcategory = null;
    target.storecounts = null;
    target.categoryiv = null;
    target.gvlayout = null;
    target.storeSrl = null;
    target.emptylayout = null;
    target.storesearchlayout = null;
    target.storeSearchWrapper = null;
    target.storecollectcb = null;
    target.loaddinglayout = null;
    target.shadeV = null;
    target.bottomV = null;
  }
}
