/*
 * Binds StoreContactActivity's email, extra-info and phone text views by id, and nulls them again
 * in unbind. When no source is given, the activity's decor view is used as the root. A missing or
 * wrongly typed view throws an exception naming the field.
 */
package com.yahoo.hkdeals.ui.store;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class StoreContactActivity_ViewBinding implements Unbinder {
  private StoreContactActivity target;

  @UiThread
  public StoreContactActivity_ViewBinding(StoreContactActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StoreContactActivity_ViewBinding(StoreContactActivity target, View source) {
    this.target = target;

    target.emailtv = Utils.findRequiredViewAsType(source, R.id.store_email_tv, "field 'emailtv'", TextView.class);
    target.infotv = Utils.findRequiredViewAsType(source, R.id.store_contactextrainfo_tv, "field 'infotv'", TextView.class);
    target.phonetv = Utils.findRequiredViewAsType(source, R.id.store_phone_tv, "field 'phonetv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreContactActivity target = this.target;
    // The target is cleared before the fields are nulled, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailtv = null;
    target.infotv = null;
    target.phonetv = null;
  }
}
