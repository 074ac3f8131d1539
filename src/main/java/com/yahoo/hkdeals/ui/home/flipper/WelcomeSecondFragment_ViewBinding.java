/*
 * Assigns WelcomeSecondFragment's image and label fields from views under source, and nulls them
 * on unbind so the fragment stops referencing those views.
 */
package com.yahoo.hkdeals.ui.home.flipper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class WelcomeSecondFragment_ViewBinding implements Unbinder {
  private WelcomeSecondFragment target;

  @UiThread
  public WelcomeSecondFragment_ViewBinding(WelcomeSecondFragment target, View source) {
    this.target = target;

    // Throws if an id is absent or the view has the wrong type, and the field name appears in the
    // message.
    target.welcomeIv = Utils.findRequiredViewAsType(source, R.id.welcome_iv, "field 'welcomeIv'", ImageView.class);
    target.welcomeLabel1 = Utils.findRequiredViewAsType(source, R.id.welcome_label1, "field 'welcomeLabel1'", TextView.class);
    target.welcomeLabel2 = Utils.findRequiredViewAsType(source, R.id.welcome_label2, "field 'welcomeLabel2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeSecondFragment target = this.target;
    // Unbinding a second time throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.welcomeIv = null;
    target.welcomeLabel1 = null;
    target.welcomeLabel2 = null;
  }
}
