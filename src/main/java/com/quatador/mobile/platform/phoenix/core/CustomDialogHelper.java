/*
 * Fills a caller-supplied Dialog with one of the library's layouts and themes it. The generate
 * methods follow the same steps: drop the window title, set the content view, make the window
 * background transparent, then tint the layout's root background and buttons. Tinting goes through
 * applyDialogBackground and through applyButtonBackground for filled buttons or applyButtonColors
 * for outlined ones. Colors come from theme attributes resolved at call time. Pressed states are
 * shown by touch listeners that swap colors on press and release. The caller shows the dialog
 * afterwards; generateProgressDialog is the only method that creates one.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class CustomDialogHelper {

    private CustomDialogHelper() {
        // empty constructor
    }

    /**
     * The icon is forced to a fixed height and tinted; button one is outlined and button two is
     * filled.
     */
    static void generateTwoButtonDialog(Dialog dialog, int iconRes, int iconTintColorRes, String title, String message, String buttonOne, View.OnClickListener buttonOneClickListener,
                                        String buttonTwo, View.OnClickListener buttonTwoClickListener) {
        // requestWindowFeature has to come before setContentView, because Android rejects feature
        // requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.phoenix_custom_dialog_two_button);

        // applyDialogBackground looks up the layout's root view, so it only works after
        // setContentView.
        applyDialogBackground(dialog);

        // Clears the window's own background so only the tinted root drawable shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView iconImageView = dialog.findViewById(R.id.phoenix_custom_dialog_two_button_icon);
        // getDimension returns pixels as a float; the cast drops the fraction.
        int desiredAlertImageHeight = (int) iconImageView.getResources().getDimension(R.dimen.phoenix_alert_icon_height);
        iconImageView.getLayoutParams().height = desiredAlertImageHeight;
        iconImageView.setImageResource(iconRes);
        iconImageView.setVisibility(View.VISIBLE);

        // SRC_IN keeps the icon's alpha shape and replaces all its colors with the tint.
        iconImageView.setColorFilter(ContextCompat.getColor(iconImageView.getContext(), iconTintColorRes), PorterDuff.Mode.SRC_IN);

        TextView titleTextView = dialog.findViewById(R.id.phoenix_custom_dialog_two_button_title);
        titleTextView.setText(title);
        titleTextView.setVisibility(View.VISIBLE);

        TextView messageTextView = dialog.findViewById(R.id.phoenix_custom_dialog_two_button_message);
        messageTextView.setText(message);

        Button buttonOneTextView = dialog.findViewById(R.id.phoenix_custom_dialog_two_button_one);
        buttonOneTextView.setText(buttonOne);
        buttonOneTextView.setOnClickListener(buttonOneClickListener);
        applyButtonColors(buttonOneTextView);

        Button buttonTwoTextView = dialog.findViewById(R.id.phoenix_custom_dialog_two_button_two);
        buttonTwoTextView.setText(buttonTwo);
        // Button two gets the filled background, while button one above got the outlined stroke
        // and text colors.
        applyButtonBackground(buttonTwoTextView);
        buttonTwoTextView.setOnClickListener(buttonTwoClickListener);
    }

    /**
     * Tints a filled button's GradientDrawable background with the default color. The touch
     * listener switches to the pressed color on ACTION_DOWN and back on ACTION_UP, reusing one
     * TypedValue and resolving the attribute again on each event. Setting the listener replaces
     * any touch listener the button had before.
     */
    @SuppressLint("ClickableViewAccessibility")
    static void applyButtonBackground(@NonNull final Button button) {
        final TypedValue typedValue = new TypedValue();
        Resources.Theme theme = button.getContext().getTheme();
        theme.resolveAttribute(R.attr.phoenixDialogButtonDefaultColor, typedValue, true);

        int normalColor = typedValue.data;
        setDrawableColor(button.getBackground(), normalColor);

        button.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                theme.resolveAttribute(R.attr.phoenixDialogButtonPressedColor, typedValue, true);
                int color = typedValue.data;
                setDrawableColor(button.getBackground(), color);

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                theme.resolveAttribute(R.attr.phoenixDialogButtonDefaultColor, typedValue, true);
                int defaultColor = typedValue.data;
                setDrawableColor(button.getBackground(), defaultColor);
            }
            // Returning false leaves the event unconsumed, so the click listener still fires.
            return false;
        });
    }

    /**
     * Uses the one-button layout with its title view removed.
     */
    public static void generateOneButtonDialog(Dialog dialog, String messageString, String buttonString, View.OnClickListener onClickListener) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.phoenix_custom_dialog_one_button);
        final View view = dialog.findViewById(R.id.phoenix_custom_dialog_title);
        // GONE rather than INVISIBLE, so the hidden title takes no space.
        view.setVisibility(View.GONE);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        applyDialogBackground(dialog);

        TextView messageTextView = dialog.findViewById(R.id.account_custom_dialog_message);
        messageTextView.setText(messageString);

        Button button = dialog.findViewById(R.id.account_custom_dialog_button);
        button.setText(buttonString);

        applyButtonBackground(button);
        button.setOnClickListener(onClickListener);
    }

    /**
     * Same layout as generateOneButtonDialog, but the title is filled in and shown.
     */
    public static void generateOneButtonDialogWithTitle(Dialog dialog, String title, String messageString, String buttonString, View.OnClickListener onClickListener) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.phoenix_custom_dialog_one_button);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        applyDialogBackground(dialog);

        TextView titleTextView = dialog.findViewById(R.id.phoenix_custom_dialog_title);
        titleTextView.setText(title);
        titleTextView.setVisibility(View.VISIBLE);

        TextView messageTextView = dialog.findViewById(R.id.account_custom_dialog_message);
        messageTextView.setText(messageString);

        Button button = dialog.findViewById(R.id.account_custom_dialog_button);
        button.setText(buttonString);

        applyButtonBackground(button);
        button.setOnClickListener(onClickListener);
    }

    /**
     * Not cancelable, so back presses and outside touches cannot dismiss it; the caller must
     * dismiss it.
     */
    public static Dialog generateProgressDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.Theme_Phoenix_Dialog);
        dialog.setCancelable(false);
        dialog.setTitle(null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.phoenix_progress_dialog);

        return dialog;
    }

    /**
     * The icon comes as a ready Drawable and is neither resized nor tinted, and the title is
     * removed.
     */
    public static void generateTwoButtonDialogWithIcon(Dialog dialog, Drawable iconDrawable, String message, String buttonOne, View.OnClickListener buttonOneClickListener, String buttonTwo, View.OnClickListener buttonTwoClickListener) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.phoenix_custom_dialog_two_button);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        applyDialogBackground(dialog);

        ImageView icon = dialog.findViewById(R.id.phoenix_custom_dialog_two_button_icon);
        icon.setImageDrawable(iconDrawable);
        icon.setVisibility(View.VISIBLE);

        View title = dialog.findViewById(R.id.phoenix_custom_dialog_two_button_title);
        title.setVisibility(View.GONE);

        TextView description = dialog.findViewById(R.id.phoenix_custom_dialog_two_button_message);
        description.setText(message);

        Button buttonOneTextView = dialog.findViewById(R.id.phoenix_custom_dialog_two_button_one);
        buttonOneTextView.setText(buttonOne);
        applyButtonColors(buttonOneTextView);
        buttonOneTextView.setOnClickListener(buttonOneClickListener);

        Button buttonTwoTextView = dialog.findViewById(R.id.phoenix_custom_dialog_two_button_two);
        buttonTwoTextView.setText(buttonTwo);
        applyButtonBackground(buttonTwoTextView);
        buttonTwoTextView.setOnClickListener(buttonTwoClickListener);
    }

    /**
     * Takes a CharSequence message, so styled text keeps its spans. Only the first button gets the
     * filled background; the second keeps the styling its layout gives it.
     */
    public static void generateTwoVerticalButtonDialog(Dialog dialog,
                                                       String title,
                                                       CharSequence message,
                                                       String primaryButtonLabel,
                                                       View.OnClickListener buttonOneClickListener,
                                                       String secondaryButtonLabel,
                                                       View.OnClickListener buttonTwoClickListener) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.phoenix_custom_dialog_two_vertical_button);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        applyDialogBackground(dialog);

        TextView titleTextView = dialog.findViewById(R.id.phoenix_custom_dialog_title);
        titleTextView.setText(title);

        TextView messageTextView = dialog.findViewById(R.id.account_custom_dialog_description);
        messageTextView.setText(message);

        Button buttonOne = dialog.findViewById(R.id.account_custom_dialog_button_one);
        buttonOne.setText(primaryButtonLabel);
        buttonOne.setOnClickListener(buttonOneClickListener);
        applyButtonBackground(buttonOne);

        TextView buttonTwo = dialog.findViewById(R.id.account_custom_dialog_button_two);
        buttonTwo.setText(secondaryButtonLabel);
        buttonTwo.setOnClickListener(buttonTwoClickListener);
    }

    /**
     * Needs the layout to contain the phoenix_custom_dialog view, which every layout used here is
     * assumed to have; the attribute is resolved against the dialog's own theme.
     */
    private static void applyDialogBackground(@NonNull Dialog dialog) {
        Drawable dialogDrawableBackground = dialog.findViewById(R.id.phoenix_custom_dialog).getBackground();
        final TypedValue dialogBackgroundColorTypedValue = new TypedValue();
        dialog.getContext().getTheme().resolveAttribute(R.attr.phoenixDialogBackgroundColor, dialogBackgroundColorTypedValue, true);
        int dialogBackgroundColor = dialogBackgroundColorTypedValue.data;
        setDrawableColor(dialogDrawableBackground, dialogBackgroundColor);
    }

    /**
     * Outlined style: the border stroke and the text both take the default color and follow the
     * press state together.
     */
    @SuppressLint("ClickableViewAccessibility")
    static void applyButtonColors(@NonNull final Button button) {
        final TypedValue typedValue = new TypedValue();
        Resources.Theme theme = button.getContext().getTheme();
        theme.resolveAttribute(R.attr.phoenixDialogButtonDefaultColor, typedValue, true);

        int normalColor = typedValue.data;
        setButtonStrokeColor(button, normalColor);
        // typedValue.data still holds normalColor at this point.
        button.setTextColor(typedValue.data);

        button.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                theme.resolveAttribute(R.attr.phoenixDialogButtonPressedColor, typedValue, true);
                int color = typedValue.data;
                setButtonStrokeColor(button, color);
                button.setTextColor(typedValue.data);

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                theme.resolveAttribute(R.attr.phoenixDialogButtonDefaultColor, typedValue, true);
                int defaultColor = typedValue.data;
                setButtonStrokeColor(button, defaultColor);
                button.setTextColor(typedValue.data);
            }
            return false;
        });
    }

    /**
     * Drawables other than GradientDrawable are left untouched, so a layout with another
     * background type keeps its own color.
     */
    private static void setDrawableColor(@NonNull Drawable drawable, int color) {
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(color);
        }
    }

    /**
     * The stroke width comes from a dimension rounded to whole pixels, and only GradientDrawable
     * backgrounds get a stroke.
     */
    private static void setButtonStrokeColor(@NonNull Button button, int strokeColor) {
        Drawable drawable = button.getBackground();
        if (drawable instanceof GradientDrawable) {
            Resources resources = button.getResources();
            int buttonStrokeWidth = resources.getDimensionPixelSize(R.dimen.phoenix_button_border_width);
            ((GradientDrawable) drawable).setStroke(buttonStrokeWidth, strokeColor);
        }
    }
}
