/*
 * Wraps a plain Dialog that appears at the bottom of the screen and shows a layout supplied by the
 * caller. setLayout must run before the first show, because show builds the Dialog once from
 * contentLayout and reuses it on later calls. Each show reattaches click handlers to the option
 * views and to the tv_area_id text. Every handler forwards the clicked view to one listener, so
 * callers tell the options apart by the view they receive.
 */
package com.yahoo.hkdeals.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.hkdeals.R;

/**
 * 底部分享dialog
 */
public class ShareDialog {
    private OnItemClickLitener itemClickListener = null;
    private Dialog dialog = null;
    private LinearLayout contentLayout = null;

    public interface OnItemClickLitener {
        public void onItemClick(View v);
    }

    public void cancelDialog() {
        if (dialog != null)
            dialog.cancel();
    }

    /**
     * Inflated without a parent; a call after the first show has no visible effect, because the
     * existing Dialog keeps the content it was built with.
     */
    public void setLayout(Context mContext, int resourceId) {
        contentLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(resourceId, null);
    }

    public void setOnItemClickListener(OnItemClickLitener listener) {
        this.itemClickListener = listener;
    }

    public void show(Context mContext) {
        if (dialog == null) {
            dialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
            dialog.setContentView(contentLayout);
        }
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_animator);

        WindowManager.LayoutParams wl = window.getAttributes();
        // Display width minus 50 px, so 1080 gives 1030; the cast requires mContext to be an
        // Activity.
        wl.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() - 50;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // Expects the layout's first child to be a LinearLayout whose children are themselves
        // LinearLayouts, and every view in those rows becomes a clickable option. Repeated shows
        // replace the same handlers rather than stacking them.
        for (int i = 0; i < ((LinearLayout) (contentLayout.getChildAt(0))).getChildCount(); i++) {
            LinearLayout child = (LinearLayout) ((LinearLayout) (contentLayout.getChildAt(0))).getChildAt(i);
            for (int j = 0; j < child.getChildCount(); j++) {
                View childAt = child.getChildAt(j);
                if (childAt != null) {
                    childAt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(v);
                            }
                        }
                    });
                }
            }
        }
        TextView cencaltextview = contentLayout.findViewById(R.id.tv_area_id);
        cencaltextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v);
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

}
