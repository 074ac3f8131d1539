/*
 * Detects the soft keyboard opening and closing by watching the global layout passes of one view
 * and comparing the root view's height with the visible window frame. The constructor registers
 * the helper on the view tree, so each layout pass runs onGlobalLayout. That method flips the
 * opened flag and notifies the registered listeners only when the state actually changes.
 */
package com.yahoo.hkdeals.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.utils.Utils;

import java.util.LinkedList;
import java.util.List;

public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    public interface SoftKeyboardStateListener {
        void onSoftKeyboardClosed();

        void onSoftKeyboardOpened(int keyboardHeightInPx);
    }

    /**
     * Duplicates and nulls may be added; nulls are skipped on dispatch, and a listener added twice
     * is notified twice.
     */
    private final List<SoftKeyboardStateListener> listeners = new LinkedList<>();
    /**
     * Subtracted in the height check so that a navigation bar is not counted as keyboard height;
     * it stays 0 when the view is null, and then no layout callback is registered at all.
     */
    private int virtualBarHeight;
    private final View view;
    private boolean softKeyboardOpened;
    /**
     * Written only when an open is dispatched, so it keeps the last open height after the keyboard
     * closes.
     */
    private int lastSoftKeyboardHeight;
    public SoftKeyboardStateHelper(View view) {
        this(view, false);
    }
    public SoftKeyboardStateHelper(View view, boolean isSoftKeyboardOpened) {
        this.view = view;
        softKeyboardOpened = isSoftKeyboardOpened;
        if (view!=null){
            virtualBarHeight = Utils.getVirtualBarHeight(view.getContext());
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    private void dispatchSoftKeyboardClosed() {
        Lg.print("picher","通知键盘关闭");
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null)
                listener.onSoftKeyboardClosed();
        }
    }

    private void dispatchSoftKeyboardOpened(int keyboardHeightInPx) {
        lastSoftKeyboardHeight = keyboardHeightInPx;
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null)
                listener.onSoftKeyboardOpened(keyboardHeightInPx);
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    /**
     * Get the last known keyboard height in pixels or 0 if the keyboard has
     * never been opened yet.
     */
    public int getLastSoftKeyboardHeightInPx() {
        return lastSoftKeyboardHeight;
    }

    public boolean isSoftKeyboardOpened() {
        return softKeyboardOpened;
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible.
        view.getWindowVisibleDisplayFrame(r);

        // Example: root height 1920, frame top 72 and bottom 1000, and bar height 0 give 1920 -
        // 928 = 992, which reports an open keyboard of 992 px.
        final int heightDiff = view.getRootView().getHeight() - (r.bottom - r.top + virtualBarHeight);
        // A difference of exactly 100 matches neither branch and leaves the state unchanged.
        if (!softKeyboardOpened && heightDiff > 100) {
            softKeyboardOpened = true;
            dispatchSoftKeyboardOpened(heightDiff);
        } else if (softKeyboardOpened && heightDiff < 100) {
            softKeyboardOpened = false;
            dispatchSoftKeyboardClosed();
        }
    }

    public void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Changes only the flag and notifies no listener; the next layout pass compares against the
     * new value.
     */
    public void setIsSoftKeyboardOpened(boolean isSoftKeyboardOpened) {
        softKeyboardOpened = isSoftKeyboardOpened;
    }
}
