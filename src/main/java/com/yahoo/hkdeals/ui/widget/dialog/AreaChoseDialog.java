/*
 * Shows a list of choices in a dialog with a title, two buttons and, optionally, a text field
 * above the list. The views are only looked up in setupViews, which runs from onCreate. Before the
 * dialog is created, the title, button and visibility setters therefore do nothing, while setData
 * and setOnItemClickListener need the list to exist. setData builds the AreaChoseAdapter that
 * setCurrentSelect and getSelectItem rely on. Button clicks go to one registered listener, which
 * receives the text field instead of the button when one is used.
 */
package com.yahoo.hkdeals.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.widget.dialog.adapter.AreaChoseAdapter;

import java.util.List;

public class AreaChoseDialog extends Dialog {

    private View dividerView;
    private Button button1;
    private Button button2;
    private LawyerAppDialogButtonOnClickListener buttonClickListener;
    private TextView titleView;
    private ListView listView;
    private AreaChoseAdapter adapter;
    private EditText editText;
    private Context context;
    /**
     * Set only by the hint constructor. It makes setupViews insert editText and makes both buttons
     * pass editText to the listener.
     */
    private boolean useEditText;

    public AreaChoseDialog(Context context) {
        super(context);
        this.context = context;
    }

    public AreaChoseDialog(Context context, @StringRes String editTextHint) {
        this(context);
        useEditText = true;
        editText = new EditText(context);
        editText.setHint(editTextHint);
    }

    /**
     * Needs setData first. An adapter given through setAdapter is not stored in the adapter field,
     * so it is not consulted here.
     */
    public Object getSelectItem() {
        return adapter.getItem(adapter.getCurrentPostion());
    }

    public void hiddenTitilView() {
        if (null != titleView) {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides button1 together with the divider view. Before onCreate both are null and nothing
     * happens.
     */
    public void hideLeftButton() {

        if (null != this.button1) {
            this.button1.setVisibility(View.GONE);
        }
        if (null != this.dividerView) {
            this.dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    /**
     * The adapter is shown in the list but not kept, so setCurrentSelect and getSelectItem ignore
     * it. Before onCreate the call has no effect.
     */
    public void setAdapter(@NonNull ListAdapter adapter) {
        if (null != this.listView) {
            this.listView.setAdapter(adapter);
        }
    }

    public void setButtonClickListener(LawyerAppDialogButtonOnClickListener listener) {
        this.buttonClickListener = listener;
    }

    public final void setDialogTitle(@StringRes int resId) {
        if (this.titleView != null) {
            this.titleView.setText(this.context.getResources().getString(resId));
        }
    }

    public void setButtonText(int resId1, int resId2) {
        if (this.button1 != null) {
            this.button1.setText(this.context.getResources().getString(resId1));
        }
        if (this.button2 != null) {
            this.button2.setText(this.context.getResources().getString(resId2));
        }
    }

    public void setButtonText(String text1, String text2) {
        if (this.button1 != null) {
            this.button1.setText(text1);
        }
        if (this.button2 != null) {
            this.button2.setText(text2);
        }
    }

    public void setCurrentSelect(int position) {
        if (adapter != null)
            adapter.setCurrentItem(position);
    }

    /**
     * listView is dereferenced without a check, so this must run after onCreate. Each call
     * replaces the adapter field.
     */
    public void setData(List<?> data) {
        adapter = new AreaChoseAdapter(context, data);
        listView.setAdapter(adapter);
    }

    public void setDialogTitle(String title) {
        if (null != titleView) {
            titleView.setText(title);
        }
    }

    /**
     * Like setData, this needs listView and so must be called after onCreate.
     */
    public void setOnItemClickListener(@NonNull AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void showTitleView() {
        if (null != titleView) {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    private void setupViews() {
        // The no-title feature must be requested before setContentView, which would otherwise
        // throw.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.hkdeals_app_area_dialog);
        this.titleView = this.findViewById(R.id.app_dialog_title);
        this.listView = this.findViewById(R.id.app_dialog_content_lv);
        this.button1 = this.findViewById(R.id.app_dialog_button1);
        this.button2 = this.findViewById(R.id.app_dialog_button2);
        this.dividerView = this.findViewById(R.id.app_dialog_view);
        // The parent check keeps a second onCreate from adding the same EditText again, which
        // addView would reject. Inserting at the list's index places the field directly before the
        // list in its parent.
        if (useEditText && editText.getParent() == null) {
            ViewGroup parent = (ViewGroup) this.listView.getParent();
            parent.addView(editText, parent.indexOfChild(this.listView));
        }
        this.button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (buttonClickListener != null) {
                    // The listener gets the EditText instead of the button when a text field is
                    // used, so it can read the typed text.
                    buttonClickListener.onButton1Click(useEditText ? editText : button1);
                }
            }
        });
        this.button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (buttonClickListener != null) {
                    buttonClickListener.onButton2Click(useEditText ? editText : button2);
                }

            }
        });
        this.setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // A fully transparent window background leaves only the layout's own drawing visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        window.setWindowAnimations(R.style.dialog_anim);
        // Width is 90% of the screen width; for example, 1080 px gives 972 px. The attributes are
        // read first, changed, then written back with setAttributes.
        lp.width = (int) (this.context.getResources().getDisplayMetrics().widthPixels * 0.9);
        window.setAttributes(lp);
    }

    public interface LawyerAppDialogButtonOnClickListener {
        void onButton1Click(View view);

        void onButton2Click(View view);
    }
}
