package com.yahoo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.android.fuji.R;
import com.yahoo.mobile.client.share.animatedview.AnimatedView;
import com.yahoo.mobile.client.share.util.Util;

/**
 * Fluent API for building a FujiSuperToast
 */
public class FujiSuperToastBuilder {
    /**
     * Marker for "no animated icon resource set"
     */
    public static final int
            INVALID_ANIMATED_ICON_RES_ID = -1;

    /**
     * Builder context
     */
    private Context context;

    /**
     * Root view
     */
    private final ViewGroup view;

    /**
     * Text view that contains the message
     */
    private final TextView message;

    /**
     * Text view that contains the button
     */
    private final TextView button;

    /**
     * View that contains either the icon or the animated icon
     */
    private final FrameLayout iconContainer;

    /**
     * Image view that contains the icon
     */
    private final ImageView icon;

    /**
     * Animated view that contains the animated icon
     */
    private AnimatedView animatedIcon;

    /**
     * Resource for the animated icon
     */
    @RawRes
    private int animatedIconRes = INVALID_ANIMATED_ICON_RES_ID;

    /**
     * Duration (in milliseconds)
     */
    private int durationMs;

    /**
     * Type
     */
    private int backgroundColor;

    /**
     * Flag to persist across activity
     */
    private boolean persistAcrossActivities = true;

    /**
     * Flag to auto dismiss after duration
     */
    private boolean autoDismiss = true;

    /**
     * Flag to keep it above keyboard
     */
    private boolean extraBottomMargin = false;

    /**
     * Progress bar to indicate timeout of the toast
     */
    private FujiSuperToastProgressBar progressBar;

    /**
     * Custom progress bar updater
     */
    private IProgressBarUpdater progressBarUpdater;

    /**
     * @return the allowAutoDismiss
     */
    public boolean getAllowAutoDismiss() {
        return autoDismiss;
    }

    /**
     * Returns the animated icon to display. If no resource was set, null will be returned
     *
     * @return Animated icon
     */
    @Nullable
    public AnimatedView getAnimatedIcon() {
        // The animated view always exists after inflation, but it is reported only once
        // setAnimatedIcon has stored a real resource id.
        return animatedIconRes == INVALID_ANIMATED_ICON_RES_ID ? null : animatedIcon;
    }

    /**
     * @return the type
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Gradient to use as a background.
     *
     * @return the drawable to use as the background gradient
     */
    @NonNull
    public Drawable getBackgroundDrawable() {
        // Values 1 to 5 pick a drawable. Any other value, including the unset default of 0, falls
        // back to the green gradient, the same as 2.
        switch (backgroundColor) {
            case FujiSuperToast.BACKGROUND_RED:
                return ContextCompat.getDrawable(context, R.drawable.fuji_gradient_red);
            case FujiSuperToast.BACKGROUND_GREEN:
                return ContextCompat.getDrawable(context, R.drawable.fuji_gradient_green);
            case FujiSuperToast.BACKGROUND_BLUE:
                return ContextCompat.getDrawable(context, R.drawable.fuji_gradient_blue);
            case FujiSuperToast.BACKGROUND_ORANGE:
                return ContextCompat.getDrawable(context, R.drawable.fuji_gradient_yellow);
            case FujiSuperToast.BACKGROUND_SOLID_BLUE:
                return ContextCompat.getDrawable(context, R.drawable.fuji_solid_blue);
            default:
                return ContextCompat.getDrawable(context, R.drawable.fuji_gradient_green);
        }
    }

    /**
     * @return the duration
     */
    public int getDurationMs() {
        return durationMs;
    }

    /**
     * @return The custom progress bar updater if one was set, null otherwise
     */
    @Nullable
    public IProgressBarUpdater getProgressBarUpdater() {
        return progressBarUpdater;
    }

    /**
     * Whether the toast persists across activities.
     *
     * @return Boolean for whether or not to pass along the boolean to the fuji super toast
     */
    public boolean getShouldPersistAcrossActivities() {
        return persistAcrossActivities;
    }

    /**
     * Access the inflated view, in case you want to modify anything else on it
     *
     * @return View that was inflated
     */
    @NonNull
    public View getView() {
        return view;
    }

    /**
     * @return Should the toast get an extra bottom margin to keep it above keyboard
     */
    public boolean shouldAddExtraBottomMargin() {
        return extraBottomMargin;
    }

    /**
     * Receives the same progress value the toast would otherwise pass to updateProgressBar.
     */
    public interface IProgressBarUpdater {
        void update(int progress);
    }

    /**
     * Flag that indicates if the toast may be dismissed automatically
     *
     * @param autoDismiss  true to allow auto dismissal, false otherwise (default = true)
     */
    public FujiSuperToastBuilder setAllowAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    /**
     * Sets the animated icon resource, which is shown as the main icon. Passing
     * INVALID_ANIMATED_ICON_RES_ID leaves the current setting unchanged.
     *
     * @param animatedIconRes animatedIconRes
     * @param shouldRenderLuminance True means we want to render using this "filter" instead of using the color
     *                              subsequently set in setForegroundColor. Otherwise, pass false.
     * @param color The color to render when AnimatedView is shown
     *
     * @return this current instance of FujiSuperToastBuilder
     */
    @NonNull
    public FujiSuperToastBuilder setAnimatedIcon(@RawRes int animatedIconRes, boolean shouldRenderLuminance, @ColorInt int color) {
        // Passing INVALID_ANIMATED_ICON_RES_ID changes nothing, so the call cannot hide an
        // animated icon set earlier. Once a resource is accepted, the container and view stay
        // visible for the life of this builder.
        if (animatedIconRes != INVALID_ANIMATED_ICON_RES_ID) {
            // won't set if animatedIconRes is set to the default INVALID_ANIMATED_ICON_RES_ID
            this.animatedIconRes = animatedIconRes;
            iconContainer.setVisibility(View.VISIBLE);
            animatedIcon.setVisibility(View.VISIBLE);
            animatedIcon.setRenderLuminance(shouldRenderLuminance);
            animatedIcon.setForegroundColor(color);
            animatedIcon.setGif(animatedIconRes);
        }
        return this;
    }

    /**
     * Select the background color of the super toast, this selects which of the
     * gradients to show
     *
     * @param backgroundColor gradient (color) selection
     * @return builder
     */
    @NonNull
    public FujiSuperToastBuilder setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /**
     * Set the button background which will be displayed in the toast. This will make the button visible.
     * 
     * @param  drawable button background
     * @return FujiSuperToastBuilder
     */
    @NonNull
    public FujiSuperToastBuilder setButtonDrawable(Drawable drawable) {
        // The button becomes visible even if it has no text. A later empty setButtonText hides it
        // again.
        button.setVisibility(View.VISIBLE);
        button.setBackground(drawable);

        return this;
    }

    /**
     * Set the listener for the toast button.
     *
     * @param l listener for toast button
     * @return FujiSuperToastBuilder
     */
    @NonNull
    public FujiSuperToastBuilder setButtonListener(@Nullable final View.OnClickListener l) {
        // Passing null removes any listener set earlier, including the one installed by
        // setCancelButton.
        if (l != null) {
            button.setOnClickListener(l);
        } else {
            button.setOnClickListener(null);
        }

        return this;
    }

    /**
     * Set the button text which will be displayed in the toast. This will make the button visible,
     * or hide it if the text is empty.
     *
     * @param  buttonLabel
     * @return FujiSuperToastBuilder
     */
    @NonNull
    public FujiSuperToastBuilder setButtonText(@Nullable final String buttonLabel) {
        // Null or empty text hides the button, even one shown earlier by setButtonDrawable. The
        // previous label is left on the hidden view.
        if (Util.isEmpty(buttonLabel)) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(buttonLabel);
        }

        return this;
    }

    /**
     * Set the duration for which the toast is shown
     *
     * @param duration duration in milliseconds
     * @return builder
     */
    @NonNull
    public FujiSuperToastBuilder setDuration(final int duration) {
        // The value is stored as given, with no range check. How zero or negative values behave is
        // up to the toast that reads it.
        this.durationMs = duration;
        return this;
    }

    /**
     * Set the icon which will be displayed on the left of the text in the toast
     *
     * @param icon
     * @return builder
     */
    @NonNull
    public FujiSuperToastBuilder setIcon(@Nullable final Drawable icon) {
        // A null icon leaves the current icon and the container visibility unchanged. It does not
        // clear them.
        if (icon != null) {
            iconContainer.setVisibility(View.VISIBLE);
            this.icon.setVisibility(View.VISIBLE);
            this.icon.setImageDrawable(icon);
        }

        return this;
    }

    /**
     * Set the message that will appear in the toast
     *
     * @param message
     * @return builder
     */
    @NonNull
    public FujiSuperToastBuilder setMessage(@Nullable final String message) {
        this.message.setText(message);
        return this;
    }

    /**
     * Set the message that will appear in the toast
     *
     * @param message
     * @return builder
     */
    @NonNull
    public FujiSuperToastBuilder setMessage(@Nullable final Spannable message) {
        this.message.setText(message);
        return this;
    }

    /**
     * Set the text view's on click listener
     * 
     * @param clickListener OnClickListener for the message text
     * @return builder
     */
    @NonNull
    public FujiSuperToastBuilder setMessageTextListener (@Nullable final View.OnClickListener clickListener) {
        message.setOnClickListener(clickListener);
        return this;
    }

    /**
     * Set the direction of the progress bar animation. Progress bar will be displayed as a result of calling this
     * method.
     *
     * @param forward Keep the default direction if true, reverse it if false.
     */
    @NonNull
    public FujiSuperToastBuilder setProgressBarDirection(final boolean forward) {
        // reverse() toggles the rotation. Calling this with false twice restores the default
        // direction, and true never undoes an earlier reversal.
        progressBar.setVisibility(View.VISIBLE);
        if (!forward) {
            progressBar.reverse();
        }

        return this;
    }

    /**
     * Sets a custom progress bar updater that decides which strategy to use to update the progress bar.
     *
     * @param updater Strategy with which to update the progress bar
     */
    @NonNull
    public FujiSuperToastBuilder setProgressBarUpdater(@NonNull final IProgressBarUpdater updater) {
        // This only stores the updater. Nothing in this builder calls it; it is read through
        // getProgressBarUpdater.
        progressBarUpdater = updater;
        return this;
    }

    /**
     * Explicitly set whether the toast should keep itself above keyboard by adding an extra bottom margin
     * Defaults to false
     *
     * @param shouldAddExtraBottomMargin
     * @return builder
     */
    @NonNull
    public FujiSuperToastBuilder setShouldAddExtraBottomMargin(final boolean shouldAddExtraBottomMargin) {
        this.extraBottomMargin = shouldAddExtraBottomMargin;
        return this;
    }

    /**
     * Explicitly set whether the toast should persist across activities.
     * Defaults to true
     *
     * @param shouldPersist
     * @return builder
     */
    @NonNull
    public FujiSuperToastBuilder setShouldPersistAcrossActivities(final boolean shouldPersist) {
        this.persistAcrossActivities = shouldPersist;
        return this;
    }


    /**
     * Sets the gravity to be applied to the message text
     *
     * @param gravity Gravity integer
     */
    @NonNull
    public FujiSuperToastBuilder setTextGravity(final int gravity) {
        message.setGravity(gravity);
        return this;
    }

    /**
     * Sets whether the toast message is limited to 1 line.
     *
     * @param shouldSetAsSingleLine Boolean
     */
    @NonNull
    public FujiSuperToastBuilder setTextSingleLine(boolean shouldSetAsSingleLine) {
        message.setSingleLine(shouldSetAsSingleLine);
        return this;
    }

    /**
     * Sets the view's ID to use elsewhere.
     *
     * @param id
     * @return builder
     */
    @NonNull
    public FujiSuperToastBuilder setViewId(int id) {
        view.setId(id);
        return this;
    }

    /**
     * Display the toast
     */
    public void show() {
        // The accessibility announcement comes after the toast has been handed this builder. Every
        // call to show() announces the message again.
        FujiSuperToast toast = FujiSuperToast.getInstance();
        toast.show(this);
        sendMessageAccessibilityEvent();
    }


    /**
     * Interface for cancel button pressed listener
     */
    public interface ICancelButtonPressedListener {
        void cancelPressed();
    }

    /**
     * Sets a button with text and to be displayed, which when pressed, will send a close message
     * to the FujiSuperToast instance's handler to trigger the dismissal of the toast
     *
     * @param buttonCopy text to be displayed by the button
     * @param buttonDrawable background of the button
     */
    @NonNull
    public FujiSuperToastBuilder setCancelButton(final boolean autoDismiss, @Nullable final String buttonCopy, @Nullable final Drawable buttonDrawable) {
        // Same as the four-argument form with no press listener, so the button only queues the
        // close message.
        setCancelButton(autoDismiss, buttonCopy, buttonDrawable, null);
        return this;
    }

    /**
     * Sets a button with text and to be displayed, which when pressed, will send a close message
     * to the FujiSuperToast instance's handler to trigger the dismissal of the toast
     *
     * @param buttonCopy text to be displayed by the button
     * @param buttonDrawable background of the button
     * @param listener listener for this particular button
     */
    @NonNull
    public FujiSuperToastBuilder setCancelButton(final boolean autoDismiss, @Nullable final String buttonCopy, @Nullable final Drawable buttonDrawable,
                                                 @Nullable final ICancelButtonPressedListener listener) {
        // Empty copy keeps the current label and visibility, and a null drawable keeps the current
        // background. The click listener is replaced on every call, even if the button stays
        // hidden.
        if (!Util.isEmpty(buttonCopy)) {
            setButtonText(buttonCopy);
        }
        if (buttonDrawable != null) {
            setButtonDrawable(buttonDrawable);
        }
        setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The handler is looked up at click time from the singleton, not captured when the
                // builder is set up.
                Handler handler = FujiSuperToast.getInstance().getToastHandler();
                // what = 1 closes the toast
                Message message = handler.obtainMessage(1);
                // sendMessage only queues the close. cancelPressed may therefore run before the
                // toast has actually been dismissed.
                handler.sendMessage(message);
                if(listener != null) {
                    listener.cancelPressed();
                }
            }
        });

        return this;
    }

    // Announce the message to accessibility services, with a different event type before SDK 19
    @SuppressWarnings("deprecation")
    private void sendMessageAccessibilityEvent(){
        if (Build.VERSION.SDK_INT >=  19) {
            message.announceForAccessibility(message.getText());
        } else {
            message.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * See FujiSuperToastProgressBar.updateProgress. A value of 100 starts the drain animation, and
     * values above 100 are ignored.
     */
    public void updateProgressBar(final int progress) {
        progressBar.updateProgress(progress);
    }

    /**
     * Create a super toast object
     *
     * @param context Context to make the super toast
     */
    @SuppressLint("InflateParams")
    public FujiSuperToastBuilder(final Context context) {
        // Inflating with a null parent means the layout params on the root of the layout file are
        // not applied here.
        this.context = context;
        // Inflate the view
        this.view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fuji_super_toast, null);
        // Get the references to the various views from the root view, for ease of access later
        message = view.findViewById(R.id.toast_message);
        button = view.findViewById(R.id.toast_button);
        iconContainer = view.findViewById(R.id.toast_icon_container);
        icon = view.findViewById(R.id.toast_icon);
        animatedIcon = view.findViewById(R.id.toast_animated_icon);
        progressBar = view.findViewById(R.id.fuji_progress_bar);
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.fuji_super_toast_progress_bar));

        // Posted to the view so the delegate is computed after layout, once the button has real
        // bounds.
        int extraPadding = context.getResources().getDimensionPixelSize(R.dimen.fuji_super_toast_button_extra_touch_area);
        extraBottomMargin = false;

        // Set the touch delegate for the button as it is a small target, and must be accessed with ease
        view.post(Util.getTouchDelegateAction(context, view, button, extraPadding, extraPadding, extraPadding, extraPadding));
    }
}
