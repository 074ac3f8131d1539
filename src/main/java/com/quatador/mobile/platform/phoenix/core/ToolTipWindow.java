/*
 * Shows a tooltip bubble with a dismiss button below an anchor view, and uses shared preferences
 * to show it only once for each caller-supplied key. The constructor inflates the bubble, tints it
 * from a theme attribute and wraps it in a PopupWindow. showToolTip checks the stored count,
 * records the key in pendingKey, and positions the popup on a later turn of the anchor's message
 * queue. Any dismissal (the button, an outside touch, or dismiss()) reaches onDismiss, which marks
 * pendingKey as shown so later calls with that key return early.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;

/**
 * Custom popup window for showing a tooltip
 */
public class ToolTipWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    public static final String REMOVE = "Remove";
    public static final String EDIT = "Edit";
    final PopupWindow popup;
    private final TextView textView;
    private final ImageButton dismissButton;
    private final BubbleLayout bubble;
    /**
     * Written by showToolTip and read by onDismiss. A second showToolTip with another key before
     * dismissal overwrites it, so only the latest key is marked as shown.
     */
    private String pendingKey;

    ToolTipWindow(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        bubble = (BubbleLayout) layoutInflater.inflate(R.layout.phoenix_tooltip_layout, null);
        TypedValue typedValue = new TypedValue();
        // Passing true resolves references, so typedValue.data holds the final color value.
        context.getTheme().resolveAttribute(R.attr.phoenixToolTipColor, typedValue, true);
        bubble.setBubbleColor(typedValue.data);
        textView = bubble.findViewById(R.id.tooltip_text);
        dismissButton = bubble.findViewById(R.id.tooltip_dismiss);
        dismissButton.setOnClickListener(this);

        popup = BubblePopupHelper.create(context, bubble);
        // Outside touches close the popup, and closing it also counts as having seen the tip.
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(this);
    }

    public void dismiss() {
        // Dismissing only a popup that is showing keeps repeated calls harmless.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isAnchorViewVisible(View view) {
        // A window token means the anchor is attached. showAtLocation needs that token and a
        // visible window.
        return view.getWindowToken() != null && view.getWindowVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View view) {
        if (view == dismissButton) {
            dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // The count is recorded on every kind of dismissal, not only on the button press.
        incrementShownCount(popup.getContentView().getContext(), pendingKey);
    }

    public void showToolTip(final View anchorView, final String preferenceKey,
                            final Spanned text) {
        // A margin of 0 centers the arrow on the anchor instead of using a fixed offset.
        showToolTip(anchorView, preferenceKey, text, 0);
    }

    private int getShownCount(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences("phoenix_preferences",
                Context.MODE_PRIVATE);

        // Each key has its own counter under a fixed prefix. A key that was never written reads as
        // 0.
        return sharedPref.getInt("YAHOO_ACCOUNT_SHARED_PREF_ToolTipWindow" + key, 0);
    }

    private void incrementShownCount(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences("phoenix_preferences",
                Context.MODE_PRIVATE);

        int shownCount = sharedPref.getInt("YAHOO_ACCOUNT_SHARED_PREF_ToolTipWindow" + key, 0);
        // The counter is capped at 1, so it only ever moves from 0 to 1. apply writes
        // asynchronously.
        if (shownCount < 1) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("YAHOO_ACCOUNT_SHARED_PREF_ToolTipWindow" + key, shownCount + 1);
            editor.apply();
        }
    }

    public void showToolTip(final View anchorView, final String preferenceKey,
                            final Spanned text, final int margin) {
        // A tip already dismissed once for this key is never shown again.
        if (getShownCount(anchorView.getContext(), preferenceKey) >= 1) {
            return;
        }

        pendingKey = preferenceKey;
        // Deferring the work to a posted runnable lets the anchor's position and width come from
        // its laid-out state.
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                int[] loc = new int[2];
                anchorView.getLocationOnScreen(loc);

                bubble.setArrowDirection(ArrowDirection.TOP);
                DisplayMetrics displayMetrics = anchorView.getContext().getResources()
                        .getDisplayMetrics();
                // Total bubble width is the text width, plus the dismiss button, plus padding on
                // both sides. For example, 200 + 24 + 2×8 = 240 px.
                int width = anchorView.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.phoenix_tooltip_width) + anchorView
                        .getContext().getResources().getDimensionPixelSize(R.dimen
                                .phoenix_tooltip_dismiss_button_size) + 2 * anchorView
                        .getContext().getResources().getDimensionPixelSize(R.dimen
                                .phoenix_tooltip_padding);
                if (margin > 0) {
                    // margin is in dp and is scaled by density. For example, width 240, margin 20
                    // and density 2 give an arrow position of 240 − 40 = 200.
                    bubble.setArrowPosition(width - (int) (margin * displayMetrics.density));
                } else {
                    // Subtracts half of the anchor's width less its left padding. For example, an
                    // anchor 100 px wide with padding 10 gives 240 − 45 = 195.
                    bubble.setArrowPosition(width - (anchorView.getWidth() - anchorView
                            .getPaddingLeft()) / 2);
                }

                textView.setText(text);

                int marginRight =
                        anchorView.getContext().getResources().getDimensionPixelSize(R.dimen
                                .phoenix_tooltip_margin_right);
                // Checked inside the runnable because the anchor may have been detached before it
                // runs. If the check fails, nothing is shown and pendingKey stays set.
                if (isAnchorViewVisible(anchorView)) {
                    // x centers the bubble on the screen and then shifts it left by marginRight; y
                    // places the bubble three quarters of the way down the anchor. For example,
                    // 1080 px screen, width 240 and marginRight 16 give x = 420 − 16 = 404.
                    popup.showAtLocation(anchorView, Gravity.TOP,
                            (displayMetrics.widthPixels - width) / 2 - marginRight,
                            loc[1] + anchorView.getHeight() * 3 / 4);
                }
            }
        });
    }
}
