/*
 * Base for dialogs whose content view a subclass builds in onCreateView, which runs from the
 * constructor, followed by onViewCreated. Construction also caches the window and the screen
 * metrics used by the sizing helpers, and sets the soft input mode. The public setters then adjust
 * that cached window.
 */
package com.yahoo.hkdeals.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.yahoo.hkdeals.R;

public abstract class BaseDialog extends Dialog {

    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
    private View contentView;
    private DisplayMetrics displayMetrics;
    private LayoutInflater layoutInflater;
    private Window window;

    /**
     * Delegates to the two-argument constructor with the no-border dialog theme.
     */
    public BaseDialog(Context context) {
        this(context, R.style.Theme_NoBorder_Dialog);

    }

    /**
     * Runs inside the constructor, so onCreateView and onViewCreated see a subclass before its own
     * field initializers and constructor body have run.
     */
    private void init() {
        layoutInflater = LayoutInflater.from(getContext());
        contentView = onCreateView(layoutInflater, null);
        setContentView(contentView);
        window = getWindow();
        // Screen metrics are read once here and are not refreshed afterwards.
        displayMetrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().
                getMetrics(displayMetrics);
        // Keeps the keyboard hidden when the dialog opens and resizes the window when the keyboard
        // appears.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        onViewCreated(contentView);
    }


    protected int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    protected int getScreenWidth() {
        return displayMetrics.widthPixels;
    }


    public void setGravity(int gravity) {
        window.setGravity(gravity);
    }

    /**
     * MATCH_PARENT becomes the cached screen size in pixels, 0 leaves that dimension unchanged,
     * and WRAP_CONTENT passes through. For example, setLayoutParams(MATCH_PARENT, 0) on a 1080 px
     * wide screen sets the width to 1080 and keeps the height.
     */
    public void setLayoutParams(int width, int height) {
        if (width == MATCH_PARENT) {
            width = getScreenWidth();
        }
        if (height == MATCH_PARENT) {
            height = getScreenHeight();
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (width != 0) {
            attributes.width = width;
        }
        if (height != 0) {
            attributes.height = height;
        }
        window.setAttributes(attributes);
    }

    public void setSoftInputMode(int mode) {
        window.setSoftInputMode(mode);
    }

    public void setWindowAnimations(int resId) {
        window.setWindowAnimations(resId);
    }

    public BaseDialog(Context context,
                      int theme) {
        super(context, theme);
        init();
    }

    /**
     * init passes null as the container.
     */
    protected abstract View onCreateView(LayoutInflater inflater,
                                         ViewGroup container);

    protected void onViewCreated(View contentView) {
    }

}
