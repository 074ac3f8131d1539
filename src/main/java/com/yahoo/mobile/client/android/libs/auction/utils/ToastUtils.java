/*
 * Shows short messages either as a platform Toast or through SnackBarManager, chosen by a static
 * mode that setToastType changes and that the six-argument showToast reads on each call. The
 * shorter overloads fill in a default duration, bottom-center gravity and offsets, then pass
 * everything to that six-argument method, so the mode applies to every overload.
 */
package com.yahoo.mobile.client.android.libs.auction.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.IntDef;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.yahoo.mobile.client.android.libs.auction.R;

public class ToastUtils {
    public static final int TOAST = 1;
    public static final int SNACKBAR = 2;

    @IntDef({ TOAST, SNACKBAR})
    public @interface Type {
    }

    /**
     * Starts as TOAST, so messages are shown as plain toasts until setToastType switches the mode.
     */
    private static int toastType = TOAST;

    public static void setToastType(@Type int type) {
        ToastUtils.toastType = type;
    }

    public static void showToast(final Context context, final String msg,
                    final int duration, final int gravity, final int xOffset,
                    final int yOffset) {
        if (toastType == SNACKBAR) {
            // Only Toast.LENGTH_LONG maps to the snackbar's long length; any other duration value,
            // including LENGTH_SHORT, becomes the short length.
            SnackBarManager.getInstance().showSnackBar(msg,
                            duration == Toast.LENGTH_LONG ? BaseTransientBottomBar.LENGTH_LONG : BaseTransientBottomBar.LENGTH_SHORT,
                            gravity,
                            xOffset,
                            yOffset
            );
        } else if (toastType == TOAST) {
            // A Toast must be created on the main thread, so when called from another thread, the
            // work is posted to the context's main looper.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                Toast toast = Toast.makeText(context, msg, duration);
                toast.setGravity(gravity, xOffset, yOffset);
                toast.show();
            } else {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(context, msg, duration);

                        toast.show();
                    }
                });
            }
        }
    }

    public static void showToast(final Context context, final String msg,
                    final int duration) {
        // The message is shown at bottom center with zero x and y offsets.
        showToast(context,
                        msg, duration,
                        Gravity.BOTTOM | Gravity.CENTER, 0, 0
        );
    }

    public static void showToast(final Context context, final String msg) {
        showToast(context,
                        msg, Toast.LENGTH_SHORT,
                        Gravity.BOTTOM | Gravity.CENTER, 0,
                        context.getResources().getDimensionPixelOffset(
                                        R.dimen.default_toast_bottom_margin)
        );
    }

    public static void showToast(final Context context, final int msgId) {
        // A null context returns silently, because the message text cannot be looked up from the
        // resource id without it.
        if (context == null) {
            return;
        }
        showToast(context,
                        context.getString(msgId));
    }
}
