/*
 * Posted after layout to play the toast's animated icon, rechecking it because setContent may have
 * cleared it meanwhile.
 */
package com.yahoo.widget;

class ToastPlayTask implements Runnable {
  final ToastLayoutListener layoutListener;

  ToastPlayTask(ToastLayoutListener layoutListener) {
    this.layoutListener = layoutListener;
  }

  public void run() {
    if (layoutListener.showTask.toast.container.getAnimatedIcon() != null) {
      layoutListener.showTask.toast.container.getAnimatedIcon().play();
    }
  }
}
