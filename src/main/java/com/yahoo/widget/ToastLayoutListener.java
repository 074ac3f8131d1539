/*
 * Runs once after the toast container's next layout pass: slides the toast in unless it is already
 * fully visible, plays the animated icon if it is, and schedules auto-dismissal.
 */
package com.yahoo.widget;

import android.view.View;
import android.view.ViewTreeObserver;

class ToastLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final ToastShowTask showTask;
  final boolean wasEmpty;

  ToastLayoutListener(ToastShowTask showTask, boolean wasEmpty) {
    this.showTask = showTask;
    this.wasEmpty = wasEmpty;
  }

  @Override
  public void onGlobalLayout() {
    View container = showTask.toast.container.getContainer();
    if (container != null) {
      // Unregisters itself first so later layouts neither restart the animation nor queue another
      // dismissal.
      container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

      if (wasEmpty) {
        showTask.toast.container.moveOffscreenBottom();
      }
      long displayTime = showTask.durationMs;
      if (showTask.toast.isFullyVisible()) {
        if (showTask.toast.container.getAnimatedIcon() != null) {
          showTask.toast.container.getAnimatedIcon().postDelayed(new ToastPlayTask(this), 10);
        }
      } else {
        showTask.toast.animateIn();
        // Adds getInFraction() scaled by the 300 ms slide length; a fraction of 0.5 turns a 2000
        // ms duration into 2150 ms.
        displayTime += (long) (showTask.toast.getInFraction() * 300.0F);
      }

      if (showTask.allowAutoDismiss) {
        showTask.toast.dismissalTime = System.currentTimeMillis() + displayTime;
        // using the estimated display time.
        showTask.toast.toastHandler.sendMessageDelayed(
            showTask.toast.toastHandler.obtainMessage(FujiSuperToast.Messages.HIDE_TOAST),
            displayTime);
      }
    }
  }
}
