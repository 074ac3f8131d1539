/*
 * Search view that also serves as a menu item's action-expand listener; the forceExpand flag
 * switches between a normal search item and one that stays open and reports back presses instead
 * of collapsing.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;

import com.yahoo.mobile.client.android.monocle.view.MNCSearchView;

public class SearchViewWrapper extends MNCSearchView implements MenuItem.OnActionExpandListener {
    private boolean forceExpand;
    private OnBackListener backListener = null;

    public SearchViewWrapper(Context context) {
        this(context, null);
    }

    public SearchViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isForceExpand() {
        return forceExpand;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // In forceExpand mode the collapse is refused by returning false and the back listener is
        // told instead; otherwise the input is reset and the collapse allowed.
        if (forceExpand) {
            if (backListener != null) {
                backListener.onBackPressed();
            }
            return false;
        } else {
            resetInputBox();
            return true;
        }
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Expansion is always allowed, but the keyboard is requested only for a normal expand.
        if (!forceExpand) {
            requestInputBoxFocusAndShowKeyboard();
        }
        return true;
    }

    public void setForceExpand(boolean forceExpand) {
        this.forceExpand = forceExpand;
    }

    public void setOnBackListener(OnBackListener listener) {
        backListener = listener;
    }

    public interface OnBackListener {
        void onBackPressed();
    }
}
