/*
 * Binds CategoryLabelComponent's label text view and label row by ID from the given view into the
 * component's fields; unbind clears them and drops the reference to the component.
 */
package com.yahoo.hkdeals.ui.category;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class CategoryLabelComponent_ViewBinding implements Unbinder {
  private CategoryLabelComponent target;

  @UiThread
  public CategoryLabelComponent_ViewBinding(CategoryLabelComponent target, View source) {
    this.target = target;

    target.labelTv = Utils.findRequiredViewAsType(source, R.id.comp_category_label_tv, "field 'labelTv'", TextView.class);
    target.labelLayout = Utils.findRequiredViewAsType(source, R.id.comp_category_label_layout, "field 'labelLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryLabelComponent target = this.target;
    // Calling unbind a second time throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelTv = null;
    target.labelLayout = null;
  }
}
