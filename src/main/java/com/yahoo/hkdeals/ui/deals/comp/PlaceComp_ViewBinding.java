/*
 * Assigns PlaceComp's three annotated views from a root view and clears them on unbind. Each
 * lookup fails if the id is missing under source or the view has another type.
 */
package com.yahoo.hkdeals.ui.deals.comp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class PlaceComp_ViewBinding implements Unbinder {
  private PlaceComp target;

  @UiThread
  public PlaceComp_ViewBinding(PlaceComp target, View source) {
    this.target = target;

    target.goodsimage = Utils.findRequiredViewAsType(source, R.id.goods_image_iv, "field 'goodsimage'", ImageView.class);
    target.arearv = Utils.findRequiredViewAsType(source, R.id.area_rv_id, "field 'arearv'", RecyclerView.class);
    target.goodstv = Utils.findRequiredViewAsType(source, R.id.goods_tv, "field 'goodstv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaceComp target = this.target;
    // Unbinding twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.goodsimage = null;
    target.arearv = null;
    target.goodstv = null;
  }
}
