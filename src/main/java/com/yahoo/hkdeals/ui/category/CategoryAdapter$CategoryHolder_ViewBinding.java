/*
 * Binds the two views of a category grid cell into a CategoryHolder. The constructor finds the
 * image and text views by ID in the cell view and stores them in the holder, and unbind clears
 * those fields. A required view missing from the layout fails at binding time rather than later.
 */
package com.yahoo.hkdeals.ui.category;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class CategoryAdapter$CategoryHolder_ViewBinding implements Unbinder {
  private CategoryAdapter.CategoryHolder target;

  @UiThread
  public CategoryAdapter$CategoryHolder_ViewBinding(CategoryAdapter.CategoryHolder target,
      View source) {
    this.target = target;

    target.categoryIv = Utils.findRequiredViewAsType(source, R.id.item_category_iv, "field 'categoryIv'", ImageView.class);
    target.categoryTv = Utils.findRequiredViewAsType(source, R.id.item_category_tv, "field 'categoryTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryAdapter.CategoryHolder target = this.target;
    // Unbinding twice is an error, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoryIv = null;
    target.categoryTv = null;
  }
}
