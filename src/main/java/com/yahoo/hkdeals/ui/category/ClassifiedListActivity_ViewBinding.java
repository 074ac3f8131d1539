/*
 * Binds ClassifiedListActivity's category-path row and list view by ID into its fields, from
 * either a given view or the activity's window decor view; unbind clears those fields. Both views
 * are required, so a layout missing either one fails at bind time.
 */
package com.yahoo.hkdeals.ui.category;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class ClassifiedListActivity_ViewBinding implements Unbinder {
  private ClassifiedListActivity target;

  @UiThread
  public ClassifiedListActivity_ViewBinding(ClassifiedListActivity target) {
    // Without an explicit view, lookups start at the window's decor view, which contains the
    // activity's content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClassifiedListActivity_ViewBinding(ClassifiedListActivity target, View source) {
    this.target = target;

    target.classifyLabelLayout = Utils.findRequiredViewAsType(source, R.id.classify_label_layout, "field 'classifyLabelLayout'", LinearLayout.class);
    target.classifyList = Utils.findRequiredViewAsType(source, R.id.classify_id, "field 'classifyList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClassifiedListActivity target = this.target;
    // Clearing twice throws, because the first call already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.classifyLabelLayout = null;
    target.classifyList = null;
  }
}
