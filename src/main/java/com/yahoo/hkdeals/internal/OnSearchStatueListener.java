package com.yahoo.hkdeals.internal;

import com.yahoo.hkdeals.ui.view.SearchViewWrapper;

/**
 * callback for search view
 */
public interface OnSearchStatueListener {
    /**
     * StatueChange callback
     * @param view view
     * @param iSOpened true if haven't closed
     */
    void OnStatueChange(SearchViewWrapper view, boolean isOpened);
}
