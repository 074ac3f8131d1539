/*
 * Connects DeliveryInfoFragment's thirteen view fields to views inside an inflated layout, and
 * later releases them. The constructor looks each view up by id under source, checks its type, and
 * assigns it to the matching package-private field. unbind nulls the same thirteen fields, and it
 * can succeed only once per binding.
 */
package com.yahoo.hkdeals.ui.widget.pickStyle;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.MyEditText;

public class DeliveryInfoFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private DeliveryInfoFragment target;

  /**
   * Must run on the UI thread. findRequiredViewAsType throws if an id is absent under source or
   * the view is not of the given class, and it uses the quoted field description in the error.
   */
  @UiThread
  public DeliveryInfoFragment_ViewBinding(DeliveryInfoFragment target, View source) {
    this.target = target;

    target.surnameMet = Utils.findRequiredViewAsType(source, R.id.surname_met, "field 'surnameMet'", MyEditText.class);
    target.nameMet = Utils.findRequiredViewAsType(source, R.id.name_met, "field 'nameMet'", MyEditText.class);
    target.contactPhoneNumMet = Utils.findRequiredViewAsType(source, R.id.contact_phone_num_met, "field 'contactPhoneNumMet'", MyEditText.class);
    target.sameAsSelfInfoCb = Utils.findRequiredViewAsType(source, R.id.same_as_self_info_cb, "field 'sameAsSelfInfoCb'", CheckBox.class);
    target.receiverSurnameMet = Utils.findRequiredViewAsType(source, R.id.receiver_surname_met, "field 'receiverSurnameMet'", MyEditText.class);
    target.receiverNameMet = Utils.findRequiredViewAsType(source, R.id.receiver_name_met, "field 'receiverNameMet'", MyEditText.class);
    target.receiverPhoneNumMet = Utils.findRequiredViewAsType(source, R.id.receiver_phone_num_met, "field 'receiverPhoneNumMet'", MyEditText.class);
    target.deliverAreaRl = Utils.findRequiredViewAsType(source, R.id.deliver_area_rl, "field 'deliverAreaRl'", RelativeLayout.class);
    target.deliveryAreaTv = Utils.findRequiredViewAsType(source, R.id.delivery_area_tv, "field 'deliveryAreaTv'", TextView.class);
    target.deliveryRowMet = Utils.findRequiredViewAsType(source, R.id.delivery_row_met, "field 'deliveryRowMet'", MyEditText.class);
    target.deliverySeatMet = Utils.findRequiredViewAsType(source, R.id.delivery_seat_met, "field 'deliverySeatMet'", MyEditText.class);
    target.saveUserDataCb = Utils.findRequiredViewAsType(source, R.id.save_user_data_cb, "field 'saveUserDataCb'", CheckBox.class);
    target.receiverInfoLl = Utils.findRequiredViewAsType(source, R.id.receiver_info_ll, "field 'receiverInfoLl'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeliveryInfoFragment target = this.target;
    // A second unbind finds target already null and throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields so that a later call hits the check above even if
    // a subclass override continues after super.
    this.target = null;

    // Nulling each field means the fragment holds no references to the old views once its view is
    // torn down; any later use of these fields gives a NullPointerException until the next bind.
    target.surnameMet = null;
    target.nameMet = null;
    target.contactPhoneNumMet = null;
    target.sameAsSelfInfoCb = null;
    target.receiverSurnameMet = null;
    target.receiverNameMet = null;
    target.receiverPhoneNumMet = null;
    target.deliverAreaRl = null;
    target.deliveryAreaTv = null;
    target.deliveryRowMet = null;
    target.deliverySeatMet = null;
    target.saveUserDataCb = null;
    target.receiverInfoLl = null;
  }
}
