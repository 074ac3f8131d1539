/*
 * Binds the four views of one purchase-record row into a RecordAdapter.Viewholder and later clears
 * them. The constructor fills every field from the row view. unbind may run once only: it nulls
 * the stored target first, so a second call finds nothing and throws.
 */
package com.yahoo.hkdeals.ui.mine;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class RecordAdapter$Viewholder_ViewBinding implements Unbinder {
  private RecordAdapter.Viewholder target;

  @UiThread
  public RecordAdapter$Viewholder_ViewBinding(RecordAdapter.Viewholder target, View source) {
    this.target = target;

    // Each lookup finds the view by id under source and casts it to the given class. If the view
    // is missing or has the wrong type, the quoted field name appears in the thrown error.
    target.shopname = Utils.findRequiredViewAsType(source, R.id.shop_name_id, "field 'shopname'", TextView.class);
    target.buytime = Utils.findRequiredViewAsType(source, R.id.buy_time_id, "field 'buytime'", TextView.class);
    target.ispay = Utils.findRequiredViewAsType(source, R.id.ispay_id, "field 'ispay'", TextView.class);
    target.commoditymsglayout = Utils.findRequiredViewAsType(source, R.id.buy_message_layout, "field 'commoditymsglayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordAdapter.Viewholder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields is what makes a repeated unbind fail fast.
    this.target = null;

    target.shopname = null;
    target.buytime = null;
    target.ispay = null;
    target.commoditymsglayout = null;
  }
}
