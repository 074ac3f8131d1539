/*
 * Shows a centred, untitled two-button dialog built from a layout resource and passes each
 * button's click to one optional listener. The views are looked up only in onCreate, which the
 * platform runs on the first show(), so setRemindText needs show() to have been called first.
 * setListener can be called at any time, because each click handler reads the field when the click
 * happens.
 */
package com.yahoo.hkdeals.ui.pay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.yahoo.hkdeals.R;

public class PayDialog extends Dialog {
    private TextView title;
    private Button firstButton;
    private Button secondButton;
    /**
     * May be null, and may be replaced after the dialog is built; a click with no listener set
     * does nothing.
     */
    private DialogButtonOnClickListener listener;

    public PayDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    public void setListener(DialogButtonOnClickListener listener) {
        this.listener = listener;
    }

    public void setRemindText(String text) {
        title.setText(text);
    }

    private void initViews() {
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pay);
        title = findViewById(R.id.app_dialog_title);
        firstButton = findViewById(R.id.app_dialog_button1);
        secondButton = findViewById(R.id.app_dialog_button2);

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onButton1Click(firstButton);
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onButton2Click(secondButton);
                }
            }
        });

        // Callers can override this after show(), since this runs inside onCreate during the first
        // show().
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        window.setWindowAnimations(R.style.dialog_anim);
        // Sets the width to 90% of the screen width, truncated to an int: a 1080 px wide display
        // gives 972 px. Changes to params take effect only through the setAttributes call below.
        params.width = (int)(getContext().getResources().getDisplayMetrics().widthPixels*0.9);
        window.setAttributes(params);
    }

    public interface DialogButtonOnClickListener {
        void onButton1Click(View button);

        void onButton2Click(View button);
    }

}
