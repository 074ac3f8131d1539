/*
 * ScrollView that reports each vertical scroll change to a single listener, passing the new and
 * previous top positions.
 */
package com.yahoo.hkdeals.ui.widget.slidtab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class InnerScrollView extends ScrollView {

  public InnerScrollView(Context context) {
    super(context);
  }

  public InnerScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public InnerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public interface OnScrollChangeListener {
    void onScrollChange(int scrollY, int oldScrollY);
  }

  /**
   * Only one listener is held: setting another replaces it, and null turns reporting off.
   */
  private OnScrollChangeListener listener;

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    // Horizontal values are dropped, and super runs first so the view's own scroll handling
    // finishes before the callback.
    if (listener != null) listener.onScrollChange(t, oldt);
  }

  public void setOnScrollChangeListener(OnScrollChangeListener listener) {
    this.listener = listener;
  }
}
