/*
 * A centred dialog with a title, an editable text field and two buttons, built from the
 * editable_dialog layout in onCreate. The views are looked up only then, so the text and
 * visibility setters have no effect if they are called before the dialog is first shown. Both
 * button clicks go to one listener: the left button passes itself, and the right button first
 * stores the trimmed field text as its tag so the listener can read it from the view. Force mode
 * hides the left button and makes Back call the activity's exit method instead of closing the
 * dialog.
 */
package com.yahoo.hkdeals.ui.widget.dialog;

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
import android.widget.EditText;
import android.widget.TextView;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;

/**
 *
 * 類别: EditableDialog.java 描述:可被编辑Content放飛框
 */
public class EditableDialog extends Dialog {
    /**
     * Used to size the window and, in force mode, cast to NActivity on Back, so it must be an
     * NActivity whenever force mode is used.
     */
    private Context context = null;
    private View bottomDivider;// 底部容器
    private boolean forceMode;
    private TextView titleView;// 头部容器
    private EditText contentView;// 中間容器
    private Button button1, button2;// 底部容器
    private LawyerAppDialogButtonOnClickListener buttonClickListener;

    public EditableDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void hiddenTitilView() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * In force mode Back is consumed after exitAppWithToast is called on the owning activity, so
     * Back never closes the dialog; any other key, or Back outside force mode, gets the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (forceMode && keyCode == KeyEvent.KEYCODE_BACK) {
            // 强制模式下按返回键退出应用
            ((NActivity) context).exitAppWithToast();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setButtonClickListener(LawyerAppDialogButtonOnClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void setButtonText(String leftTxt, String rightTxt) {
        if (null != button1) {
            button1.setText(leftTxt);
        }
        if (null != button2) {
            button2.setText(rightTxt);
        }
    }

    public void setDialogDescri(String content) {
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    public void setDialogTitle(String title) {
        if (null != titleView) {
            titleView.setText(title);
        }
    }

    /**
     * The left button and divider are hidden only if the views exist, but the flag is set
     * regardless, so a call before onCreate still blocks Back while leaving the left button
     * visible.
     */
    public void setForceDialog() {
        if (button1 != null) {
            button1.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
        }
        forceMode = true;
        setCanceledOnTouchOutside(false);
    }

    public void showTitleView() {
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.editable_dialog);
        titleView = findViewById(R.id.app_dialog_title);
        contentView = findViewById(R.id.app_dialog_content);
        button1 = findViewById(R.id.app_dialog_button1);
        button2 = findViewById(R.id.app_dialog_button2);
        bottomDivider = findViewById(R.id.app_dialog_view);
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onButton1Click(button1);
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimmed so that, for example, input "  42 " reaches the listener as the tag
                // "42"; the listener receives the button, not the field.
                String value = contentView.getText().toString().trim();
                button2.setTag(value);
                if (buttonClickListener != null) {
                    buttonClickListener.onButton2Click(button2);
                }
            }
        });
        setCanceledOnTouchOutside(false); // 触摸dialog以外区域不消失
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));// 透明背景
        window.setWindowAnimations(R.style.dialog_anim);
        // Width is 70% of the screen width, truncated, so a 1080 px screen gives 756 px.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7);
        window.setAttributes(lp);
    }

    public interface LawyerAppDialogButtonOnClickListener {
        /**
         * 左側
         */
        public void onButton1Click(View view);

        /**
         * 右側
         */
        public void onButton2Click(View view);
    }
}
