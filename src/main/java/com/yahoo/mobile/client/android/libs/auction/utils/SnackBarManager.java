/*
 * Shows styled Material snackbars over whichever registered container view currently has window
 * focus, through one lazily created shared instance. Each container gets a window-focus listener:
 * gaining focus makes that view current, and losing focus clears it if it was current. Every
 * showSnackBar overload ends in the five-argument one, and all of them do nothing when no view is
 * current, so a container must be registered and its window focused before messages appear.
 */
package com.yahoo.mobile.client.android.libs.auction.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;

import java.util.HashSet;
import java.util.Set;

public class SnackBarManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile SnackBarManager instance;

    /**
     * Views already registered; it keeps a second focus listener from being added to the same
     * view.
     */
    private Set<View> containers = new HashSet<>();
    /**
     * The focused container and its listener, or null when none has focus.
     */
    private ListenerWrapper currentWrapper;

    private SnackBarManager() {

    }

    public static SnackBarManager getInstance() {
        if (instance == null) {
            synchronized (SnackBarManager.class) {
                if (instance == null) {
                    instance = new SnackBarManager();
                }
            }
        }
        return instance;
    }

    /**
     * Forgets all containers and the current one without removing listeners from the views.
     */
    public void clearSnackBarContainer() {
        containers.clear();
        currentWrapper = null;
    }

    public void registerSnackBarContainer(@NonNull final View view) {
        if (containers.contains(view)) {
            return;
        }

        containers.add(view);
        final ViewTreeObserver.OnWindowFocusChangeListener listener = new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if (hasFocus) {
                    // Here this is the anonymous listener, stored so unRegisterSnackBarContainer
                    // can remove it.
                    currentWrapper = new ListenerWrapper(this, view);
                } else if (currentWrapper != null
                        && currentWrapper.view == view) {
                    currentWrapper = null;
                }
            }
        };
        view.getViewTreeObserver().addOnWindowFocusChangeListener(listener);
    }

    public void showSnackBar(@StringRes int resId) {
        showSnackBar(resId, Snackbar.LENGTH_SHORT);
    }

    public void unRegisterSnackBarContainer(@NonNull final View view) {
        // The listener is removed only when this view is the current one; otherwise the view just
        // leaves the set.
        if (currentWrapper != null
                && currentWrapper.view == view) {
            view.getViewTreeObserver().removeOnWindowFocusChangeListener(currentWrapper.listener);
            currentWrapper = null;
        }
        containers.remove(view);
    }

    public void showSnackBar(@StringRes int resId, @Duration int duration) {
        if (currentWrapper != null) {
            showSnackBar(currentWrapper.view.getContext().getString(resId), duration);
        }
    }

    public void showSnackBar(@NonNull String text) {
        showSnackBar(text, Snackbar.LENGTH_SHORT);
    }

    public void showSnackBar(@NonNull String text, @Duration int duration) {
        if (currentWrapper != null) {
            // Defaults: bottom and centered horizontally, no extra side margin, and the
            // default_toast_bottom_margin dimension added at the bottom.
            showSnackBar(text, duration, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    currentWrapper.view.getContext().getResources()
                            .getDimensionPixelOffset(R.dimen.default_toast_bottom_margin));
        }
    }

    /**
     * The margins are added to the snackbar view's existing ones: an existing bottom margin of 8
     * px plus 24 gives 32 px.
     */
    public void showSnackBar(@NonNull String text, @Duration int duration, @NonNull int gravity, @NonNull int horizontalMargin, @NonNull int bottomMargin) {
        if (currentWrapper != null) {
            final View view = currentWrapper.view;
            final Context context = view.getContext();
            final Snackbar snackbar = Snackbar.make(view, text, duration);

            snackbar.getView().setBackground(context.getResources().getDrawable(R.drawable.toast_container));
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
            // Wrap-content width makes the bar only as wide as its text, placed by the given
            // gravity.
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = gravity;

            TextView message = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            // Multi-line text in opaque white (ARGB 0xFFFFFFFF) on the toast_container background.
            message.setSingleLine(false);
            message.setTextColor(0xFFFFFFFF);

            params.setMargins(params.leftMargin + horizontalMargin, params.topMargin,
                    params.rightMargin + horizontalMargin, params.bottomMargin + bottomMargin);
            snackbar.show();
        }
    }

    private static class ListenerWrapper {
        public final ViewTreeObserver.OnWindowFocusChangeListener listener;
        public final View view;

        private ListenerWrapper(ViewTreeObserver.OnWindowFocusChangeListener listener,
                                View view) {
            this.listener = listener;
            this.view = view;
        }
    }

    /**
     * Restricts duration arguments to Snackbar's three length constants, which the public
     * constants below repeat for callers.
     */
    @IntDef({Snackbar.LENGTH_INDEFINITE, Snackbar.LENGTH_LONG, Snackbar.LENGTH_SHORT})
    public @interface Duration {}

    public static final int LENGTH_INDEFINITE = Snackbar.LENGTH_INDEFINITE;
    public static final int LENGTH_LONG = Snackbar.LENGTH_LONG;
    public static final int LENGTH_SHORT = Snackbar.LENGTH_SHORT;
}
