/*
 * Builds a padded TextView with a rounded, coloured background and sets it as the view of a short
 * Toast placed top-centre. The two factories differ only in background colour. setParY moves the
 * toast down and show displays it.
 */
package com.yahoo.hkdeals.ui.widget.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A system toast with the app's look: a message on a rounded dark (or, for a warning, red)
 * background, shown at the top of the screen parY pixels down.
 */
public class CustomToast {

    private final Toast toast;

    private CustomToast(Context context, String text, int backgroundColor) {
        TextView textView = new TextView(context);
        // 12 dp in pixels. At density 2 this is 24 px of padding, and the corner radius becomes 12
        // px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(padding / 2f);
        textView.setBackground(background);
        // Built on the application context rather than the caller's.
        toast = new Toast(context.getApplicationContext());
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public static CustomToast makeText(Context context, String text) {
        return new CustomToast(context, text, 0xdd464e56);
    }

    public static CustomToast makeWarningText(Context context, String text) {
        return new CustomToast(context, text, 0xdde53935);
    }

    /**
     * Changes only the y offset; gravity and the x offset stay as set in the constructor.
     */
    public void setParY(int parY) {
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, parY);
    }

    public void show() {
        toast.show();
    }
}
