/*
 * Fills the five view fields of a LocationAdapter.ViewHolder from a variant row by id: the
 * divider, show-more button, image, title and the layout holding location rows. The divider is
 * taken as a plain View. The rest are cast to their types and fail if absent or of another type.
 * unbind nulls them and throws if called twice.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class LocationAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LocationAdapter.ViewHolder target;

  @UiThread
  public LocationAdapter$ViewHolder_ViewBinding(LocationAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredView does no type check, which matches the field's plain View type.
    target.divider = Utils.findRequiredView(source, R.id.item_location_button_divider, "field 'divider'");
    target.showMoreBt = Utils.findRequiredViewAsType(source, R.id.item_location_show_more, "field 'showMoreBt'", Button.class);
    target.imageIv = Utils.findRequiredViewAsType(source, R.id.item_image_iv, "field 'imageIv'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.item_title_tv, "field 'titleTv'", TextView.class);
    target.locationLayout = Utils.findRequiredViewAsType(source, R.id.item_location_layout, "field 'locationLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.divider = null;
    target.showMoreBt = null;
    target.imageIv = null;
    target.titleTv = null;
    target.locationLayout = null;
  }
}
