/*
 * A centred dialog with no window title, one title text and two buttons whose clicks go to one
 * listener; it can also make Back close the whole app. The views are made in onCreate, so
 * setTitleText needs the dialog created first, while setListener may be called at any time.
 */
package com.yahoo.hkdeals.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;

class UpdateDialog extends Dialog {
    /**
     * Kept so Back can reach the host activity; with exitOnBack set it must be an NActivity, or
     * the cast fails.
     */
    private Context activity;
    private TextView titleView;
    private Button button1, button2;
    private AppDialogButtonOnClickListener listener;
    private boolean exitOnBack;

    public UpdateDialog(Context context) {
        super(context);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the dialog is not dismissed and the app exits instead;
        // other keys, or Back with the flag off, get default handling.
        if (exitOnBack && keyCode == KeyEvent.KEYCODE_BACK) {
            ((NActivity)activity).exitAppWithToast();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_update);
        titleView = findViewById(R.id.app_dialog_title);

        button1 = findViewById(R.id.app_dialog_button1);
        button2 = findViewById(R.id.app_dialog_button2);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before setListener are ignored, for both buttons.
                if (listener != null)
                    listener.onButton1Click(button1);
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onButton2Click(button2);
            }
        });
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Fully transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        window.setWindowAnimations(R.style.dialog_anim);
        // Width is 90% of the screen, for example 1080 px gives 972 px.
        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
        window.setAttributes(lp);
    }

    public void setListener(AppDialogButtonOnClickListener listener) {
        this.listener = listener;
    }

    public void setExitOnBack(boolean exit) {
        this.exitOnBack = exit;
        // Before onCreate, button2 is null, so only the flag is kept and the button keeps the
        // visibility its layout sets.
        if (button2 != null) {
            if (exit)
                button2.setVisibility(View.GONE);
            else
                button2.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleText(String title) {
        // Throws NullPointerException if called before onCreate has set titleView.
        titleView.setText(title);
    }

    public interface AppDialogButtonOnClickListener {
        void onButton1Click(View view);
        void onButton2Click(View view);
    }
}
