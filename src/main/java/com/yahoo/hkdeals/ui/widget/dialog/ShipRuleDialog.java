/*
 * A centred dialog showing a selectable list through ShipRuleDialogAdapter, with a title and two
 * buttons whose clicks go to one listener. initViews runs in onCreate, finds the views and builds
 * the adapter from the list given to the constructor, so getSelectItem, setData and
 * setOnItemClickListener depend on it having run. With the list-taking constructor, an EditText is
 * also placed just before the list in the same parent, and both buttons then hand that field to
 * the listener instead of themselves. The selected position is kept in the adapter, read through
 * getCurrentPostion and set through setCurrentItem.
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
import com.yahoo.hkdeals.ui.widget.dialog.adapter.ShipRuleDialogAdapter;

import java.util.List;

/**
 *
 * 类别: ShipRuleDialog.java 描述: 带列表的选择框
 */
public class ShipRuleDialog extends Dialog {
    private Context context = null;
    /**
     * Set only by the two-argument constructor; it decides whether contentEt is inserted and which
     * view the buttons pass on.
     */
    private boolean forceMode;
    private TextView titleView;
    private Button button1, button2;
    private View divider;
    private EditText contentEt;

    private ListView listView;
    private ShipRuleDialogAdapter adapter;

    private List<String> dataList;

    private LawyerAppDialogButtonOnClickListener buttonClickListener;

    /**
     * Returns the adapter item at the adapter's current position; adapter is null until onCreate,
     * so this must be called after the dialog is shown.
     */
    public Object getSelectItem() {
        return adapter.getItem(adapter.getCurrentPostion());
    }

    public void hiddenTitilView() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }

    }

    /**
     * The divider is hidden along with the left button; each view is checked separately, so
     * calling this before onCreate does nothing.
     */
    public void hideLeftButton() {
        if (button1 != null) {
            button1.setVisibility(View.GONE);
        }
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Replaces the list's adapter without touching the adapter field, so getSelectItem and
     * setCurrentSelect keep using the ShipRuleDialogAdapter created by setData.
     */
    public void setAdapter(@NonNull ListAdapter adapter) {
        if (listView != null) {
            listView.setAdapter(adapter);
        }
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

    public void setButtonText(int leftRes, int rightRes) {
        if (null != button1) {
            button1.setText(context.getResources().getString(leftRes));
        }
        if (null != button2) {
            button2.setText(context.getResources().getString(rightRes));
        }
    }

    /**
     * Ignored while no adapter exists, that is before onCreate; after that the position is passed
     * to the adapter unchecked.
     */
    public void setCurrentSelect(int postion) {
        if (adapter != null) {
            adapter.setCurrentItem(postion);
        }

    }

    /**
     * Builds a new adapter on every call, so a selection stored in the old adapter is lost;
     * listView must already exist.
     */
    public void setData(List<?> data) {
        adapter = new ShipRuleDialogAdapter(context, data);
        listView.setAdapter(adapter);
    }

    public void setDialogTitle(String title) {
        if (null != titleView) {
            titleView.setText(title);
        }
    }

    public final void setDialogTitle(@StringRes int resTitle) {
        if (null != titleView) {
            titleView.setText(context.getResources().getString(resTitle));
        }
    }

    public void setOnItemClickListener(@NonNull AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void showTitleView() {
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public ShipRuleDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only this constructor turns on force mode, which changes what the button listeners receive:
     * the input field shown above the list.
     */
    public ShipRuleDialog(Context context, List<String> dataList) {
        this(context);
        forceMode = true;
        this.dataList = dataList;
        // Created here but attached to the layout only in initViews, once the list's parent is
        // available.
        contentEt = new EditText(context);
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hkdeals_app_ship_rule_dialog);
        titleView = findViewById(R.id.app_dialog_title);
        listView = findViewById(R.id.app_dialog_content_lv);
        // Uses whatever list the constructor was given; with the one-argument constructor that is
        // null, which shows no rows until setData.
        setData(dataList);
        button1 = findViewById(R.id.app_dialog_button1);
        button2 = findViewById(R.id.app_dialog_button2);
        divider = findViewById(R.id.app_dialog_view);
        if (forceMode) {
            ViewGroup parent = (ViewGroup) listView.getParent();
            // Inserting at the list's own index moves the list one place later, so the field sits
            // directly before it.
            parent.addView(contentEt, parent.indexOfChild(listView));
        }
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener
                            .onButton1Click(forceMode ? contentEt : button1);
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener
                            .onButton2Click(forceMode ? contentEt : button2);
                }
            }
        });
        setCanceledOnTouchOutside(true); // 触摸dialog以外区域消失
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);// 设置显示位置
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));// 透明背景
        window.setWindowAnimations(R.style.dialog_anim);// 设置显示动画
        // Width is 90% of the screen width, so a 1080 px screen gives 972 px.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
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
