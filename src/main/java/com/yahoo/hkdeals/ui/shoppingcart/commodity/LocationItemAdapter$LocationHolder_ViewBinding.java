/*
 * Binds the six view fields of a location row holder to the views found by id in the row, and
 * clears them on unbind. The constructor keeps the holder so that unbind can set every field it
 * filled back to null. A second unbind finds the stored holder already gone and throws.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class LocationItemAdapter$LocationHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills. Unbind sets it to null, which marks the bindings as
   * cleared.
   */
  private LocationItemAdapter.LocationHolder holder;

  @UiThread
  public LocationItemAdapter$LocationHolder_ViewBinding(LocationItemAdapter.LocationHolder holder,
      View source) {
    this.holder = holder;

    // Each lookup requires the view to exist in the row and to be of the given class. The quoted
    // text names the holder field in the error raised when it is not.
    holder.areaNameTv = Utils.findRequiredViewAsType(source, R.id.area_name_tv, "field 'areaNameTv'", TextView.class);
    holder.areaDetailNameTv = Utils.findRequiredViewAsType(source, R.id.area_detail_name_tv, "field 'areaDetailNameTv'", TextView.class);
    holder.areaBusinessTimeTv = Utils.findRequiredViewAsType(source, R.id.area_business_time_tv, "field 'areaBusinessTimeTv'", TextView.class);
    holder.searchMapLl = Utils.findRequiredViewAsType(source, R.id.search_map_ll, "field 'searchMapLl'", LinearLayout.class);
    holder.choseAreaCb = Utils.findRequiredViewAsType(source, R.id.chose_area_cb, "field 'choseAreaCb'", CheckBox.class);
    holder.spannableTv = Utils.findRequiredViewAsType(source, R.id.area_spannable_tv, "field 'spannableTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationItemAdapter.LocationHolder holder = this.holder;
    // The first unbind clears this.holder, so any later call fails here instead of touching the
    // holder again.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.areaNameTv = null;
    holder.areaDetailNameTv = null;
    holder.areaBusinessTimeTv = null;
    holder.searchMapLl = null;
    holder.choseAreaCb = null;
    holder.spannableTv = null;
  }
}
