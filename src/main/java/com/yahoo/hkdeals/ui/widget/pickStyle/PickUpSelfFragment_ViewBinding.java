/*
 * Connects PickUpSelfFragment's five view fields to views under an inflated layout by id and type.
 * unbind nulls the same fields and can run only once; a repeat call throws IllegalStateException.
 */
package com.yahoo.hkdeals.ui.widget.pickStyle;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.MyEditText;

public class PickUpSelfFragment_ViewBinding implements Unbinder {
  private PickUpSelfFragment target;

  /**
   * Must run on the UI thread; each lookup throws when the id is missing under source or the view
   * is not of the expected class.
   */
  @UiThread
  public PickUpSelfFragment_ViewBinding(PickUpSelfFragment target, View source) {
    this.target = target;

    target.areaNameTv = Utils.findRequiredViewAsType(source, R.id.area_name_tv, "field 'areaNameTv'", TextView.class);
    target.areaDetailNameTv = Utils.findRequiredViewAsType(source, R.id.area_detail_name_tv, "field 'areaDetailNameTv'", TextView.class);
    target.areaEditIv = Utils.findRequiredViewAsType(source, R.id.area_edit_iv, "field 'areaEditIv'", ImageView.class);
    target.saveUserDataCb = Utils.findRequiredViewAsType(source, R.id.save_user_data_cb, "field 'saveUserDataCb'", CheckBox.class);
    target.contactPhoneNumMet = Utils.findRequiredViewAsType(source, R.id.contact_phone_num_met, "field 'contactPhoneNumMet'", MyEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PickUpSelfFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first so that any later unbind fails the null check above, and then each
    // field is dropped so the fragment no longer points at the old views.
    this.target = null;

    target.areaNameTv = null;
    target.areaDetailNameTv = null;
    target.areaEditIv = null;
    target.saveUserDataCb = null;
    target.contactPhoneNumMet = null;
  }
}
