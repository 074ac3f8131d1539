/*
 * Binds the six view fields of an SCAdapter.itemHolder, used for subcategory rows, to child views
 * of the same row layout, and clears them on unbind, which can run only once per binding.
 */
package com.yahoo.hkdeals.ui.store;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class SCAdapter$itemHolder_ViewBinding implements Unbinder {
  private SCAdapter.itemHolder holder;

  @UiThread
  public SCAdapter$itemHolder_ViewBinding(SCAdapter.itemHolder holder, View source) {
    this.holder = holder;

    // Each lookup throws, quoting the field name, if the id is missing or the view type does not
    // match.
    holder.childtxt = Utils.findRequiredViewAsType(source, R.id.child_txt_id, "field 'childtxt'", TextView.class);
    holder.childcount = Utils.findRequiredViewAsType(source, R.id.child_count_id, "field 'childcount'", TextView.class);
    holder.isgroupiv = Utils.findRequiredViewAsType(source, R.id.isgroup_iv, "field 'isgroupiv'", ImageView.class);
    holder.sublayout = Utils.findRequiredViewAsType(source, R.id.sub_layout, "field 'sublayout'", LinearLayout.class);
    holder.rllayout = Utils.findRequiredViewAsType(source, R.id.item_layout, "field 'rllayout'", LinearLayout.class);
    // isgroupLl is a plain View, so it is fetched without a type cast, unlike the other five
    // fields.
    holder.isgroupLl = Utils.findRequiredView(source, R.id.isgroup_ll, "field 'isgroupLl'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing the holder reference first makes any repeated unbind throw instead of passing
    // silently.
    SCAdapter.itemHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.childtxt = null;
    holder.childcount = null;
    holder.isgroupiv = null;
    holder.sublayout = null;
    holder.rllayout = null;
    holder.isgroupLl = null;
  }
}
