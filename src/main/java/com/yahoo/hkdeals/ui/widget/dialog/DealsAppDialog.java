/*
 * Holds the title, description and button texts in fields and applies them through showTexts,
 * which does nothing until onCreate has found the views. Setters called before show() are applied
 * by onCreate, and later ones at once. Clicks on the two buttons go to buttonClickListener, which
 * is read at click time.
 */
package com.yahoo.hkdeals.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.yahoo.hkdeals.R;

/**
 * The app's confirm dialog: a title, a description and two buttons (left, right). Texts may be set
 * before or after show().
 */
public class DealsAppDialog extends Dialog {

    private TextView titleView;
    private TextView descriptionView;
    private Button button1, button2;
    private CharSequence title, description, button1Text, button2Text;
    private LawyerAppDialogButtonOnClickListener buttonClickListener;

    public DealsAppDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features are fixed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.deals_app_dialog);
        titleView = findViewById(R.id.app_dialog_title);
        descriptionView = findViewById(R.id.app_dialog_descri);
        button1 = findViewById(R.id.app_dialog_button1);
        button2 = findViewById(R.id.app_dialog_button2);
        button1.setOnClickListener(v -> {
            if (buttonClickListener != null) {
                buttonClickListener.onButton1Click(v);
            }
        });
        button2.setOnClickListener(v -> {
            if (buttonClickListener != null) {
                buttonClickListener.onButton2Click(v);
            }
        });
        // Applies any texts set before the dialog was created.
        showTexts();
    }

    private void showTexts() {
        // Before onCreate the views are null, and the texts wait in the fields.
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        // A null title or description hides its view rather than leaving an empty line.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        descriptionView.setText(description);
        descriptionView.setVisibility(description == null ? View.GONE : View.VISIBLE);
        // A null button text keeps the text given by the layout.
        if (button1Text != null) {
            button1.setText(button1Text);
        }
        if (button2Text != null) {
            button2.setText(button2Text);
        }
    }

    public void setButtonClickListener(LawyerAppDialogButtonOnClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void setDialogTitle(int resId) {
        // The resource string goes through the String setter, so it is shown the same way.
        setDialogTitle(getContext().getString(resId));
    }

    public void setDialogTitle(String title) {
        this.title = title;
        showTexts();
    }

    public void setDialogDescri(int resId) {
        setDialogDescri(getContext().getString(resId));
    }

    public void setDialogDescri(String description) {
        this.description = description;
        showTexts();
    }

    public void setButtonText(int leftResId, int rightResId) {
        button1Text = getContext().getString(leftResId);
        button2Text = getContext().getString(rightResId);
        showTexts();
    }

    public void setButtonText(String leftText, String rightText) {
        button1Text = leftText;
        button2Text = rightText;
        showTexts();
    }

    /**
     * Receives the clicks wired in onCreate; with no listener set, button clicks do nothing.
     */
    public interface LawyerAppDialogButtonOnClickListener {
        /**
         * 左側
         */
        void onButton1Click(View view);

        /**
         * 右側
         */
        void onButton2Click(View view);
    }
}
