/*
 * Shows styled Snackbar messages anchored to the one parent view given at construction. Both
 * public methods build the bar through a shared helper that applies the gradient background, then
 * show it. With a null parent view they do nothing.
 */
package com.yahoo.mobile.client.android.mbox.ui;

import android.graphics.Color;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.yahoo.platform.mobile.messaging.mbox.R;

public class SnackbarFactory {
    private final View parentView;

    public SnackbarFactory (View parentView) {
        this.parentView = parentView;
    }

    private boolean hasView() {
        return parentView != null;
    }

    /**
     * The duration goes straight to Snackbar.make, so it may be one of the Snackbar length
     * constants or a time in milliseconds. The action text is drawn in white.
     */
    public void showActiveSnackbar
        (String message, String actionText, int durationInMs, View.OnClickListener onClickListener) {
        if (hasView()) {
            createSnackbar(message, durationInMs)
                    .setAction(actionText, onClickListener)
                    .setActionTextColor(Color.WHITE)
                    .show();
        }
    }

    public void showStaticSnackbar(String message) {
        if (hasView()) {
            createSnackbar(message, Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    private Snackbar createSnackbar(String message, int durationInMs) {
        Snackbar snackbar = Snackbar.make(parentView, message, durationInMs);

        View view = snackbar.getView();
        view.setBackgroundResource(R.drawable.mbox_snackbar_gradient);

        return snackbar;
    }
}
