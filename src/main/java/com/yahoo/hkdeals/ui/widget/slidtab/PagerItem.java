/*
 * Pairs a tab title with a fragment type code and creates that page's fragment through the factory
 * on first request, then reuses the same instance.
 */
package com.yahoo.hkdeals.ui.widget.slidtab;

public class PagerItem {

    private String title;

    private int fragmentType;

    public PagerItem(String title, int fragmentType) {
        this.fragmentType = fragmentType;
        this.title = title;
    }

    // 新建fragment
    ScrollableFragment createFragment() {
        fragment = FragmentFactory.instance(fragmentType);
        return fragment;
    }

    private ScrollableFragment fragment;

    public ScrollableFragment getFragment() {
        // The fragment is created once, and later calls return the cached one.
        if (fragment == null) {
            fragment = createFragment();
        }
        return fragment;
    }

    public String getTitle() {
        return title;
    }
}
