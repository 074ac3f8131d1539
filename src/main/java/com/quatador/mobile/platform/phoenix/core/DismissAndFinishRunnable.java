/*
 * Dismisses the given dialog and then finishes the web view activity; the airplane-mode dialog's
 * Cancel button runs it on the UI thread.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Dialog;

class DismissAndFinishRunnable implements Runnable {

    final BaseWebViewActivity activity;
    final Dialog dialog;

    DismissAndFinishRunnable(BaseWebViewActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
        activity.finish();
    }
}
