/*
 * Fills the six view fields of a LocationAdapter.LocationHolder from one location row by id. These
 * are the region, address and business-time texts, the map link layout, the choice checkbox and
 * the combined region-address text. Each lookup fails if the view is absent or of another type,
 * naming the field in its message. unbind nulls every field and throws IllegalStateException if
 * called again.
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

public class LocationAdapter$LocationHolder_ViewBinding implements Unbinder {
  private LocationAdapter.LocationHolder target;

  @UiThread
  public LocationAdapter$LocationHolder_ViewBinding(LocationAdapter.LocationHolder target,
      View source) {
    this.target = target;

    target.areaNameTv = Utils.findRequiredViewAsType(source, R.id.area_name_tv, "field 'areaNameTv'", TextView.class);
    target.areaDetailNameTv = Utils.findRequiredViewAsType(source, R.id.area_detail_name_tv, "field 'areaDetailNameTv'", TextView.class);
    target.areaBusinessTimeTv = Utils.findRequiredViewAsType(source, R.id.area_business_time_tv, "field 'areaBusinessTimeTv'", TextView.class);
    target.searchMapLl = Utils.findRequiredViewAsType(source, R.id.search_map_ll, "field 'searchMapLl'", LinearLayout.class);
    target.choseAreaCb = Utils.findRequiredViewAsType(source, R.id.chose_area_cb, "field 'choseAreaCb'", CheckBox.class);
    target.spannableTv = Utils.findRequiredViewAsType(source, R.id.area_spannable_tv, "field 'spannableTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationAdapter.LocationHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes any later unbind call throw.
    this.target = null;

    target.areaNameTv = null;
    target.areaDetailNameTv = null;
    target.areaBusinessTimeTv = null;
    target.searchMapLl = null;
    target.choseAreaCb = null;
    target.spannableTv = null;
  }
}
