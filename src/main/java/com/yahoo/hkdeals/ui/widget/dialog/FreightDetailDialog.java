/*
 * Shows a shipping breakdown for one shop: a delivery style, a total fee shown in two places, and
 * a list of FreightDetailBean rows drawn by FreightItemAdapter. initViews builds the adapter over
 * the dialog's own dataList, and setDataList appends to that same list before handing it to the
 * adapter again. The single button forwards its clicks to the listener, and tapping outside closes
 * the dialog. The data setters dereference views and the adapter created in onCreate, so they must
 * be called after the dialog has been shown.
 */
package com.yahoo.hkdeals.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.adapter.FreightItemAdapter;
import com.yahoo.hkdeals.ui.shoppingcart.commodity.FreightDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 类别: FreightDetailDialog.java 描述: 物流詳情
 */
public class FreightDetailDialog extends Dialog {
    private Context context;
    private Button button1; // 底部容器
    private TextView freightStyleTv;
    private TextView shopNameTv;
    private TextView freightCountTv;
    private TextView bottomFreightCountTv;
    private ListView productListView;
    /**
     * Owned by the dialog and shared with the adapter; it is never replaced, only appended to.
     */
    private List<FreightDetailBean> dataList = new ArrayList<>();
    private FreightItemAdapter freightAdapter;
    private LawyerAppDialogButtonOnClickListener buttonClickListener;

    public FreightDetailDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    public void setButtonClickListener(LawyerAppDialogButtonOnClickListener listener) {
        this.buttonClickListener = listener;
    }

    /**
     * Appends instead of replacing, so two calls with three beans each leave six rows; null input
     * is ignored.
     */
    public void setDataList(List<FreightDetailBean> dataList) {
        if (dataList != null) {
            this.dataList.addAll(dataList);
            freightAdapter.setList(this.dataList);
        }
    }

    /**
     * Unlike setShopName, a null style is passed straight to setText.
     */
    public void setFreightStyle(String style) {
        freightStyleTv.setText(style);
    }

    public void setShopName(String name) {
        if (name != null) {
            shopNameTv.setText(name);
        }
    }

    /**
     * The same text goes to both the header count and the bottom count, so the two always match.
     */
    public void setTotalFee(String totalMoney) {
        freightCountTv.setText(totalMoney);
        bottomFreightCountTv.setText(totalMoney);
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hkdeals_app_freight_dialog);
        shopNameTv = findViewById(R.id.dialog_care_name_tv);
        button1 = findViewById(R.id.app_dialog_button1);
        freightStyleTv = findViewById(R.id.dialog_freight_style_tv);
        freightCountTv = findViewById(R.id.dialog_freight_count_tv);
        bottomFreightCountTv = findViewById(R.id.dialog_bottom_freight_count_tv);
        productListView = findViewById(R.id.dialog_product_lv);
        freightAdapter = new FreightItemAdapter(getContext(), dataList);
        productListView.setAdapter(freightAdapter);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onButtonClick(button1);
                }
            }
        });
        setCanceledOnTouchOutside(true); // 触摸dialog以外区域消失
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));// 透明背景
        window.setWindowAnimations(R.style.dialog_anim);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The window is 90% of the screen width by 92% of its height, so 1080×1920 px gives
        // 972×1766 px after truncation.
        lp.width = (int) (dm.widthPixels * 0.9);
        lp.height = (int) (dm.heightPixels * 0.92);
        window.setAttributes(lp);
    }

    public interface LawyerAppDialogButtonOnClickListener {
        public void onButtonClick(View view);
    }
}
