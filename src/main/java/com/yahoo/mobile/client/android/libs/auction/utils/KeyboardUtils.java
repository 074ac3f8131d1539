/*
 * Shows or hides the soft keyboard for an EditText through the system InputMethodManager, doing
 * nothing when the view, its context or the manager is null.
 */
package com.yahoo.mobile.client.android.libs.auction.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    public static void hideSoftInput(EditText target) {
        if (target == null || target.getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(EditText editText) {
        if (editText == null || editText.getContext() == null) {
            return;
        }
        // The view is focused first so the keyboard has a target to type into.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }
}
