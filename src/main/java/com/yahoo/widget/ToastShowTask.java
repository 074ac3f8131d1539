/*
 * Applies one show request on the UI thread: notes whether the container was empty, sets content,
 * background, icon and bottom margin, cancels any pending dismissal, then hands off to a
 * ToastLayoutListener that animates and reschedules dismissal after layout.
 */
package com.yahoo.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.yahoo.mobile.client.share.animatedview.AnimatedView;
import com.yahoo.mobile.client.share.util.Util;

class ToastShowTask implements Runnable {
  final FujiSuperToast toast;
  final View view;
  final Drawable drawable;
  final AnimatedView animatedIcon;
  final boolean extraBottomMargin;
  /**
   * Display time in milliseconds, later extended by the slide-in share computed in
   * ToastLayoutListener.
   */
  final int durationMs;
  final boolean allowAutoDismiss;

  ToastShowTask(FujiSuperToast toast,
                View view,
                Drawable drawable,
                AnimatedView animatedIcon,
                boolean extraBottomMargin,
                int durationMs,
                boolean allowAutoDismiss) {
    this.toast = toast;
    this.view = view;
    this.drawable = drawable;
    this.animatedIcon = animatedIcon;
    this.extraBottomMargin = extraBottomMargin;
    this.durationMs = durationMs;
    this.allowAutoDismiss = allowAutoDismiss;
  }

  public void run() {
    if (Util.isFinishing(toast.activity)) {
      return;
    }
    // Computed before the new content is set; an absent or zero-height container counts as empty,
    // so the listener first moves the toast offscreen below.
    boolean wasEmpty = toast.container.getContainer() == null ||
        toast.container.getContainer().getHeight() == 0;
    toast.setContent(view, drawable, animatedIcon);
    toast.setExtraBottomMargin(extraBottomMargin);

    // Stop dismissal until we are ready
    toast.toastHandler.removeMessages(FujiSuperToast.Messages.HIDE_TOAST);

    // Animate in the new content if not visible
    toast.container.getContainer().getViewTreeObserver().addOnGlobalLayoutListener(
        new ToastLayoutListener(this, wasEmpty));
  }
}
