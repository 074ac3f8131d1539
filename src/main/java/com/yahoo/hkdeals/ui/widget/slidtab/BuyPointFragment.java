/*
 * Scrollable fragment that only inflates fragment_buy_point and sets up no views, data or
 * listeners.
 */
package com.yahoo.hkdeals.ui.widget.slidtab;

import android.view.View;

import com.yahoo.hkdeals.R;

public class BuyPointFragment extends ScrollableFragment {

  @Override protected int create() {
    return R.layout.fragment_buy_point;
  }

  @Override protected void initComp() {
  }

  @Override protected void initData() {
  }

  @Override protected void initListener() {

  }

  /**
   * Returns null: this fragment exposes no scrollable view.
   */
  @Override public View getScrollableView() {
    return null;
  }
}
