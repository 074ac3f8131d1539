/*
 * Connects MineFragment to its layout: the constructor finds each of 23 views by id under the
 * given root, checks its type and stores it in the matching fragment field. unbind sets the same
 * 23 fields back to null. A missing or wrongly typed view makes the lookup fail at once, and the
 * quoted field description is used in the error. Binding must finish before the fragment touches
 * any bound field, and unbind may run only once per instance.
 */
package com.yahoo.hkdeals.ui.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which sets it to null so that a second call can be
   * detected.
   */
  private MineFragment target;

  @UiThread
  public MineFragment_ViewBinding(MineFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field if the id is absent under source
    // or the view is not of the given class, so later lines assume every earlier view was found.
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.mine_name_tv, "field 'nameTv'", TextView.class);
    target.profileImageIv = Utils.findRequiredViewAsType(source, R.id.mine_head_picture_iv, "field 'profileImageIv'", ImageView.class);
    target.shopRecordTv = Utils.findRequiredViewAsType(source, R.id.mine_record_tv, "field 'shopRecordTv'", TextView.class);
    target.actionTv = Utils.findRequiredViewAsType(source, R.id.mine_action_tv, "field 'actionTv'", LinearLayout.class);
    target.actionDotIv = Utils.findRequiredViewAsType(source, R.id.mine_action_dot_iv, "field 'actionDotIv'", ImageView.class);
    target.orderPrivilegeTv = Utils.findRequiredViewAsType(source, R.id.mine_advice_tv, "field 'orderPrivilegeTv'", TextView.class);
    target.aboutTv = Utils.findRequiredViewAsType(source, R.id.mine_about_tv, "field 'aboutTv'", TextView.class);
    target.manageAccountTv = Utils.findRequiredViewAsType(source, R.id.mine_manage_account_tv, "field 'manageAccountTv'", TextView.class);
    target.bellRL = Utils.findRequiredViewAsType(source, R.id.comp_notification_count_rl, "field 'bellRL'", RelativeLayout.class);
    target.notificationNum = Utils.findRequiredViewAsType(source, R.id.navigation_car_num_tv, "field 'notificationNum'", TextView.class);
    target.privacyLayout = Utils.findRequiredViewAsType(source, R.id.mine_privacy_layout, "field 'privacyLayout'", LinearLayout.class);
    target.privacyTv = Utils.findRequiredViewAsType(source, R.id.mine_privacy_tv, "field 'privacyTv'", TextView.class);
    target.notSellLayout = Utils.findRequiredViewAsType(source, R.id.mine_not_sell_layout, "field 'notSellLayout'", LinearLayout.class);
    target.notSellTv = Utils.findRequiredViewAsType(source, R.id.mine_not_sell_tv, "field 'notSellTv'", TextView.class);
    target.mApiEnvironmentVg = Utils.findRequiredViewAsType(source, R.id.vg_mine_api_environment, "field 'mApiEnvironmentVg'", ViewGroup.class);
    target.mApiEnvironmentRg = Utils.findRequiredViewAsType(source, R.id.rg_mine_api_environment, "field 'mApiEnvironmentRg'", RadioGroup.class);
    target.mApiEnvironmentStagingRb = Utils.findRequiredViewAsType(source, R.id.rb_mine_api_environment_staging, "field 'mApiEnvironmentStagingRb'", RadioButton.class);
    target.mApiEnvironmentProductionRb = Utils.findRequiredViewAsType(source, R.id.rb_mine_api_environment_production, "field 'mApiEnvironmentProductionRb'", RadioButton.class);
    target.mSearchEnvironmentVg = Utils.findRequiredViewAsType(source, R.id.vg_mine_search_environment, "field 'mSearchEnvironmentVg'", ViewGroup.class);
    target.mSearchEnvironmentRg = Utils.findRequiredViewAsType(source, R.id.rg_mine_search_environment, "field 'mSearchEnvironmentRg'", RadioGroup.class);
    target.mSearchEnvironmentTrunkRb = Utils.findRequiredViewAsType(source, R.id.rb_mine_search_environment_trunk, "field 'mSearchEnvironmentTrunkRb'", RadioButton.class);
    target.mSearchEnvironmentStagingRb = Utils.findRequiredViewAsType(source, R.id.rb_mine_search_environment_staging, "field 'mSearchEnvironmentStagingRb'", RadioButton.class);
    target.mSearchEnvironmentProductionRb = Utils.findRequiredViewAsType(source, R.id.rb_mine_search_environment_production, "field 'mSearchEnvironmentProductionRb'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference first; the fragment's fields are then cleared through
    // the local copy.
    this.target = null;

    // Nulling the fields releases the views, so the fragment must not use any of them after this
    // point.
    target.nameTv = null;
    target.profileImageIv = null;
    target.shopRecordTv = null;
    target.actionTv = null;
    target.actionDotIv = null;
    target.orderPrivilegeTv = null;
    target.aboutTv = null;
    target.manageAccountTv = null;
    target.bellRL = null;
    target.notificationNum = null;
    target.privacyLayout = null;
    target.privacyTv = null;
    target.notSellLayout = null;
    target.notSellTv = null;
    target.mApiEnvironmentVg = null;
    target.mApiEnvironmentRg = null;
    target.mApiEnvironmentStagingRb = null;
    target.mApiEnvironmentProductionRb = null;
    target.mSearchEnvironmentVg = null;
    target.mSearchEnvironmentRg = null;
    target.mSearchEnvironmentTrunkRb = null;
    target.mSearchEnvironmentStagingRb = null;
    target.mSearchEnvironmentProductionRb = null;
  }
}
