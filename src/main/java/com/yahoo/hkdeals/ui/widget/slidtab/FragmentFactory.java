/*
 * Maps four integer constants to ScrollableFragment instances, building a new fragment on every
 * call.
 */
package com.yahoo.hkdeals.ui.widget.slidtab;

public class FragmentFactory {

  public final static int INTRODUCE_FRAGMENT = 1;
  public final static int BUY_POINT_FRAGMENT = 2;
  public final static int PAY_STYLE_FRAGMENT = 3;
  public final static int TREASURE_RULE_FRAGMENT = 4;

  /**
   * Any value outside 1 to 4 falls to default and yields null, so callers must check the result.
   * INTRODUCE_FRAGMENT yields a GatherFragment.
   */
  public static ScrollableFragment instance(int value) {
    ScrollableFragment fragment = null;
    switch (value) {
      case INTRODUCE_FRAGMENT:
        fragment = new GatherFragment();
        break;
      case BUY_POINT_FRAGMENT:
        fragment = new BuyPointFragment();
        break;
      case PAY_STYLE_FRAGMENT:
        fragment = new PayStyleFragment();
        break;
      case TREASURE_RULE_FRAGMENT:
        fragment = new TreasureRuleFragment();
        break;
      default:
        break;
    }
    return fragment;
  }
}
