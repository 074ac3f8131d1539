/*
 * Binds SettingActivity's eight TextView fields to views found by id under a root view, and clears
 * them again on unbind. The one-argument constructor uses the window's decor view as that root.
 * unbind nulls every field and works only once, because it drops its target reference first.
 */
package com.yahoo.hkdeals.ui.home;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent or the view is not a
    // TextView, so every bound id must exist in the searched layout.
    target.helpCenterTv = Utils.findRequiredViewAsType(source, R.id.help_center_tv, "field 'helpCenterTv'", TextView.class);
    target.serviceProvisionTv = Utils.findRequiredViewAsType(source, R.id.service_provision_tv, "field 'serviceProvisionTv'", TextView.class);
    target.privacyTv = Utils.findRequiredViewAsType(source, R.id.privacy_tv, "field 'privacyTv'", TextView.class);
    target.shopPrivacyTv = Utils.findRequiredViewAsType(source, R.id.shop_privacy_tv, "field 'shopPrivacyTv'", TextView.class);
    target.yahooServiceProvisionTv = Utils.findRequiredViewAsType(source, R.id.yahoo_service_provision_tv, "field 'yahooServiceProvisionTv'", TextView.class);
    target.copyrightDescriptionTv = Utils.findRequiredViewAsType(source, R.id.copyright_description_tv, "field 'copyrightDescriptionTv'", TextView.class);
    target.evaluateTv = Utils.findRequiredViewAsType(source, R.id.evaluate_tv, "field 'evaluateTv'", TextView.class);
    target.versiontv = Utils.findRequiredViewAsType(source, R.id.app_version_tv, "field 'versiontv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // target is nulled by the first unbind, so this check turns a repeated unbind into an
    // IllegalStateException rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.helpCenterTv = null;
    target.serviceProvisionTv = null;
    target.privacyTv = null;
    target.shopPrivacyTv = null;
    target.yahooServiceProvisionTv = null;
    target.copyrightDescriptionTv = null;
    target.evaluateTv = null;
    target.versiontv = null;
  }
}
