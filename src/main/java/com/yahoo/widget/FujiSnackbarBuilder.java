package com.yahoo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.yahoo.mobile.client.android.fuji.R;

/**
 * Builder for a Snackbar with Fuji dimensions, margins, colors and
 * gradient backgrounds.
 */
public class FujiSnackbarBuilder {

    /**
     * Enum representing the type of gradient to display on the Snackbar
     */
    public enum GradientType {
        TYPE_RED,
        TYPE_GREEN
    }

    private String message;
    private int textColor;
    private View parentView;
    private View.OnClickListener actionListener;
    private int actionColor;
    private int width;
    private int height;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private int backgroundResId;
    private int duration;
    private String actionText;
    private GradientType gradientType;

    /**
     * Constructor which takes in the current Context and parent View that the
     * Snackbar will be attached it. Note: Context and View cannot be null.
     *
     * @param context
     *            current Context
     * @param parentView
     *            Parent view to attach Snackbar to
     */
    public FujiSnackbarBuilder(@NonNull Context context, @NonNull View parentView) {
        // @NonNull is only an annotation, so nulls are rejected explicitly here.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null!");
        }

        if (parentView == null) {
            throw new IllegalArgumentException("parent view cannot be null!");
        }

        this.parentView = parentView;

        // Set defaults for the Snackbar
        initDefaults(context);
    }

    /**
     * NOTE: Use this method to build any custom functionality to customize a
     * Snackbar, then call {@link Snackbar#show()} to display it.
     *
     * @return {@link Snackbar}
     */
    public Snackbar build() {

        // Get our Snackbar
        Snackbar snackbar = Snackbar.make(parentView, message, duration);

        // Set Snackbar attributes if specified
        View snackbarView = snackbar.getView();
        // The text view is looked up by the Material library's id. Size, margin and text settings
        // apply only if it is found.
        TextView textView =
                snackbarView.findViewById(
                        com.google.android.material.R.id.snackbar_text);
        // Width and height replace the text view's layout params. They default to the screen width
        // and the snackbar height dimension.
        if (null != textView) {

            // Set dimensions and margins
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(width, height);
            layoutParams.setMargins(marginLeft, marginTop, marginRight,
                    marginBottom);
            if (null != textView) {
                textView.setLayoutParams(layoutParams);

                // Set text and text color
                textView.setText(message);
                textView.setTextColor(textColor);
            }
        }

        // Set snackbar background if specified, use a custom resource
        // or a custom gradient
        if (0 != backgroundResId) {
            // A custom resource takes precedence over the gradient. 0 means none was set, since 0
            // is never a valid resource id.
            snackbarView.setBackgroundResource(backgroundResId);
        } else {
            // Set gradient background
            switch (gradientType) {
            // gradientType starts as TYPE_RED, so the red gradient is used unless setType chose
            // another.
            case TYPE_RED:
                snackbarView.setBackgroundResource(R.drawable.fuji_gradient_red);
                break;
            case TYPE_GREEN:
                snackbarView.setBackgroundResource(R.drawable.fuji_gradient_green);
                break;
            default:
                snackbarView.setBackgroundResource(R.drawable.fuji_gradient_red);
            }
        }

        // Set action button for snackbar, if given
        if (actionText != null) {
            // The action appears only when actionText is non-null. The listener itself may be
            // null.
            snackbar.setAction(actionText, actionListener);

            // If custom color specified, use that in place of default
            if (actionColor != 0) {
                // 0 means "keep the library's default color", so a color value of 0 cannot be set
                // here.
                snackbar.setActionTextColor(actionColor);
            }
        }

        // Return the Snackbar
        return snackbar;
    }

    /**
     * Convenience method to set an action on the {@link Snackbar}. You must
     * then call build() followed by show() to display the Snackbar.
     *
     * @param actionText
     *            Text for the action
     * @param actionListener
     *            Listener for the action
     * @return {@link FujiSnackbarBuilder}
     */
    public FujiSnackbarBuilder setAction(String actionText,
            View.OnClickListener actionListener) {
        // Passing null text removes the action from the next build().
        this.actionText = actionText;
        this.actionListener = actionListener;

        return this;
    }

    /**
     * Convenience method to set the action text color (i.e action string).
     * Could be used in combination with
     * {@link FujiSnackbarBuilder#setAction(String, android.view.View.OnClickListener)}
     * to display an action in the {@link Snackbar}
     *
     * @param actionColor
     *            Color to set for the action
     * @return {@link FujiSnackbarBuilder}
     */
    public FujiSnackbarBuilder setActionTextColor(int actionColor) {
        this.actionColor = actionColor;
        return this;
    }

    /**
     * Convenience method to associate a background resource with the
     * {@link Snackbar}
     *
     * @param backgroundResId
     *            Resource ID of background to set
     * @return {@link FujiSnackbarBuilder}
     */
    public FujiSnackbarBuilder setBackground(int backgroundResId) {
        this.backgroundResId = backgroundResId;
        return this;
    }

    /**
     * Convenience method to set the dimensions on the text container for the
     * {@link Snackbar}
     *
     * @param width
     *            Width in pixels, e.g. LinearLayout.LayoutParams.MATCH_PARENT
     * @param height
     *            Height in pixels
     * @return {@link FujiSnackbarBuilder}
     */
    public FujiSnackbarBuilder setDimens(int width, int height) {
        this.width = width;
        this.height = height;

        return this;
    }

    /**
     * Convenience method to set the duration that the {@link Snackbar} will be
     * displayed on the associated view. Must be one of
     * {@link Snackbar#LENGTH_INDEFINITE}, {@link Snackbar#LENGTH_LONG},
     * {@link Snackbar#LENGTH_SHORT}, or duration in milliseconds.
     *
     * @param duration
     *            Duration to display the Snackbar
     * @return {@link FujiSnackbarBuilder}
     */
    public FujiSnackbarBuilder setDuration(int duration) {
        // Any other value, such as a negative number that is not one of the constants, is ignored.
        // The previous duration is kept.
        if (duration == Snackbar.LENGTH_INDEFINITE ||
                duration == Snackbar.LENGTH_LONG ||
                duration == Snackbar.LENGTH_SHORT ||
                duration > 0) {
            this.duration = duration;
        }

        return this;
    }

    /**
     * Convenience method to set the margins on the text of the {@link Snackbar}.
     *
     * @param marginLeft
     *            Left margin
     * @param marginTop
     *            Top margin
     * @param marginRight
     *            Right margin
     * @param marginBottom
     *            Bottom margin
     * @return {@link FujiSnackbarBuilder}
     */
    public FujiSnackbarBuilder setMargins(int marginLeft, int marginTop,
            int marginRight, int marginBottom) {
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;

        return this;
    }

    /**
     * Convenience method to set the text on the {@link Snackbar}.
     *
     * @param message
     *            Text to show in the Snackbar
     * @return {@link FujiSnackbarBuilder}
     */
    public FujiSnackbarBuilder setText(@NonNull String message) {
        // message has no default, so this must be called before build().
        this.message = message;

        return this;
    }

    /**
     * Convenience method to set the text color on the {@link Snackbar}
     *
     * @param textColor
     *            Text color to set
     * @return {@link FujiSnackbarBuilder}
     */
    public FujiSnackbarBuilder setTextColor(int textColor) {
        this.textColor = textColor;

        return this;
    }

    /**
     * Convenience method to set the gradient background type on the snackbar.
     * It is used only when no background resource has been set.
     *
     * @param type
     *            One of {@link GradientType}
     * @return {@link FujiSnackbarBuilder}
     */
    public FujiSnackbarBuilder setType(@NonNull GradientType type) {
        gradientType = type;
        return this;
    }

    /**
     * Set defaults for the possibly custom Snackbar
     *
     * @param context
     *            Context from which the defaults will be retrieved
     */
    private void initDefaults(Context context) {
        if (context != null) {
            // Defaults are a long duration, red gradient, full screen width, the dimension height,
            // and the left margin mirrored to the right. Top and bottom margins stay 0.
            duration = Snackbar.LENGTH_LONG;

            gradientType = GradientType.TYPE_RED;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            displayMetrics.setTo(context.getResources().getDisplayMetrics());
            width = displayMetrics.widthPixels;

            Resources resources = context.getResources();
            height = resources.getDimensionPixelSize(R.dimen.fuji_snackbar_height);

            marginLeft = resources.getDimensionPixelSize(R.dimen.fuji_snackbar_left_margin);
            marginRight = marginLeft;

            textColor = resources.getColor(R.color.fuji_snackbar_font_color);
        }
    }
}
