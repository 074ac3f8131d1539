/*
 * A dialog with a title, one text input, an error line, a progress indicator and two buttons,
 * whose taps are forwarded to a caller-set listener. Its views are looked up only in initView,
 * which runs from onCreate when the dialog is first created or shown. Every setter here that
 * null-checks a view therefore silently does nothing if called before then. Typing in the input
 * hides the error line, and the caller shows it again through showErrorMsg after its own check.
 */
package com.yahoo.hkdeals.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.MyEditText;

public class SingleEditDialog extends Dialog {

    /**
     * Kept for resource lookups and for sizing the window from the display width.
     */
    private Context context;

    private TextView titleView;
    private MyEditText descriptionEdit;
    private TextView errorMessageView;
    private Button button1;
    private Button button2;
    private View buttonDivider;
    private View progressView;
    private EditText editField;

    /**
     * Flag only stored and returned for the caller; nothing in this class reads it.
     */
    private boolean verifySuccess;
    /**
     * Set only by the two-argument constructor; when true, both button callbacks receive the inner
     * edit field instead of the tapped button.
     */
    private boolean useEditField;

    private LawyerAppDialogButtonOnClickListener buttonClickListener;

    public interface LawyerAppDialogButtonOnClickListener {
        void onButton1Click(View v);

        void onButton2Click(View v);
    }

    public SingleEditDialog(Context context) {
        super(context);
        this.context = context;
    }

    public boolean isVerifySuccess() {
        return verifySuccess;
    }

    public void isVerifySuccess(boolean verifySuccess) {
        this.verifySuccess = verifySuccess;
    }

    /**
     * Only switches from GONE to VISIBLE, so a progress view left INVISIBLE stays hidden; before
     * onCreate the view is null and the call does nothing.
     */
    public void displayProgress() {
        if (progressView != null && progressView.getVisibility() == View.GONE) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the views from initView, so it can only be used after the dialog has been created;
     * before that descriptionEdit is still null.
     */
    public String getTextStr() {
        return descriptionEdit.getTextString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }

    public void hiddenTitilView() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    public void setButtonClickListener(LawyerAppDialogButtonOnClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    private void hideErrorMsg() {
        if (errorMessageView != null && errorMessageView.getVisibility() != View.GONE) {
            errorMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the first button together with the divider between the buttons, leaving the second
     * button in place.
     */
    public void hideLeftButton() {
        if (button1 != null) {
            button1.setVisibility(View.GONE);
        }

        if (buttonDivider != null) {
            buttonDivider.setVisibility(View.GONE);
        }
    }

    private void initView() {
        // The no-title feature has to be requested before setContentView, otherwise the framework
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hkdeals_app_edit_dialog);
        titleView = findViewById(R.id.app_dialog_title);
        descriptionEdit = findViewById(R.id.app_dialog_descri);
        // The inner field is searched inside the custom input view so callbacks can be handed the
        // real EditText.
        editField = descriptionEdit.findViewById(R.id.content_info_et);
        button1 = findViewById(R.id.app_dialog_button1);
        button2 = findViewById(R.id.app_dialog_button2);
        errorMessageView = findViewById(R.id.error_message_tv);
        buttonDivider = findViewById(R.id.app_dialog_view);
        progressView = findViewById(R.id.app_dialog_pg);

        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    // The listener is read at tap time, so it may be set before or after the
                    // dialog is shown.
                    buttonClickListener.onButton1Click(useEditField ? editField : button1);
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onButton2Click(useEditField ? editField : button2);
                }
            }
        });

        descriptionEdit.setOnInputStatusListener(new MyEditText.OnInputStatusListener() {
            @Override
            public void afterTextChange(Editable editable) {
                // Any edit clears a shown error, so a message from showErrorMsg lasts only until
                // the user types again.
                hideErrorMsg();
            }
        });

        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        window.setWindowAnimations(R.style.dialog_anim);
        // The dialog takes 90% of the screen width; for example, a 1080 px wide display gives 972
        // px.
        lp.width = (int) (this.context.getResources().getDisplayMetrics().widthPixels * .9);
        window.setAttributes(lp);
    }

    /**
     * Marks the dialog so button callbacks get the edit field rather than the button.
     */
    public SingleEditDialog(Context context, @StringRes String placeHolder) {
        this(context);
        useEditField = true;
    }

    public final void setDialogTitle(@StringRes int titleId) {
        if (titleView != null) {
            titleView.setText(context.getResources().getString(titleId));
        }
    }

    public void setDialogTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Shows the stock input-error text from resources; the String overload shows a caller message
     * instead.
     */
    public void showErrorMsg() {
        if (errorMessageView != null) {
            errorMessageView.setVisibility(View.VISIBLE);
            errorMessageView.setText(R.string.error_coding_input);
        }
    }

    public void showErrorMsg(String msg) {
        if (errorMessageView != null) {
            errorMessageView.setVisibility(View.VISIBLE);
            errorMessageView.setText(msg);
        }
    }

    public void showTitleView() {
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setButtonText(@StringRes int button1TextId, @StringRes int button2TextId) {
        if (button1 != null) {
            button1.setText(context.getResources().getString(button1TextId));
        }
        if (button2 != null) {
            button2.setText(context.getResources().getString(button2TextId));
        }
    }

    public void setButtonText(String button1Text, String button2Text) {
        if (button1 != null) {
            button1.setText(button1Text);
        }
        if (button2 != null) {
            button2.setText(button2Text);
        }
    }
}
