/*
 * Fills the order-information block of an order screen from a CouponCodeResponse and shows a
 * status line for store orders. setOrderData copies the creation date, payment method, buyer
 * phone, amount and id into their text views through the single-field setters, which can also be
 * called alone. setTag chooses the section title and whether the status row is visible.
 * setOrderStatus maps a status code to the text in that row. initComp binds the views from the
 * activity and must run before any setter.
 */
package com.yahoo.hkdeals.ui.store;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.CouponCodeResponse;
import com.yahoo.hkdeals.ui.view.PriceTextView;
import com.yahoo.hkdeals.utils.QRCodeUtils;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.hkdeals.utils.TimerUtils;

public class OrderDetailComponent extends BaseComponent {

    @BindView(R.id.comp_order_number_tv)
    TextView orderNumberTv;
    @BindView(R.id.comp_order_shopping_date_tv)
    TextView shoppingDateTv;
    @BindView(R.id.comp_order_pay_method_tv)
    TextView payMethodTv;
    @BindView(R.id.comp_order_phone_tv)
    TextView phoneTv;
    @BindView(R.id.comp_order_price_tv)
    PriceTextView priceTv;
    @BindView(R.id.comp_order_detail_label_tv)
    TextView labelTv;
    @BindView(R.id.comp_order_detail_status_tv)
    TextView statusTv;
    @BindView(R.id.comp_order_detail_status_layout)
    LinearLayout statusLayout;
    @BindView(R.id.comp_order_number_ll)
    LinearLayout orderNumberLayout;

    public OrderDetailComponent(BasicActivity activity, int layoutResId) {
        super(activity, layoutResId);
    }

    @Override
    public void initComp() {
        ButterKnife.bind(this, activity);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public int onCreate() {
        return R.layout.comp_order_detail;
    }

    public void setOrderData(CouponCodeResponse response) {
        // TimerUtils.utc2Local converts the creation date to the given day/month/year pattern
        // before it is shown. buyerInfo is dereferenced directly, so a response without it throws
        // here.
        setShoppingDate(TimerUtils.utc2Local(response.createdDate, "dd/MM/yyyy HH:mm:ss"));
        setPayMethod(response.paymentMethodText);
        setPhoneNumber(response.buyerInfo.buyerPhone);
        setPrice(response.paymentAmount);
        setOrderNumber(response.id);
    }

    public void setPrice(String price) {
        priceTv.setText(price);
    }

    public void setOrderNumber(String orderNumber) {
        orderNumberTv.setText(orderNumber);
    }

    public void setShoppingDate(String shoppingDate) {
        shoppingDateTv.setText(shoppingDate);
    }

    public void setPayMethod(String payMethod) {
        payMethodTv.setText(payMethod);
    }

    public void setPhoneNumber(String number) {
        phoneTv.setText(number);
    }

    public void setTag(String tag) {
        // Only the exact string STORE shows the shopping title and the status row. Null or any
        // other value shows the order title and hides the row.
        if ("STORE".equals(tag)) {
            labelTv.setText(activity.getResources().getString(R.string.text_shopping_information));
            statusLayout.setVisibility(View.VISIBLE);
        } else {
            labelTv.setText(activity.getResources().getString(R.string.text_order_information));
            statusLayout.setVisibility(View.GONE);
        }
    }

    public void setOrderStatus(String status, String sendDate, String refundDate) {
        String text;
        // Each known code maps to a fixed status text, and OK and REFUNDED add a date when one is
        // given. For example, OK with a non-null sendDate gets the result of
        // QRCodeUtils.DateFormat appended after a space.
        if ("OK".equals(status)) {
            // Only null falls back to the paid text. An empty sendDate is still passed to the
            // formatter.
            text = sendDate != null ?
                    "已出貨 " + QRCodeUtils.DateFormat(sendDate)
                    : "已付款";
        } else if ("PENDING".equals(status)) {
            text = "待支付";
        } else if ("FAILED".equals(status)) {
            text = "付款失敗";
        } else if ("REFUNDED".equals(status)) {
            // This branch checks for empty with StringUtils.isEmpty rather than for null only. A
            // non-empty refundDate is converted by utc2Local to a date-only pattern.
            text = StringUtils.isEmpty(refundDate) ? "已退款" :
                    "已退款 " + TimerUtils.utc2Local(refundDate, "dd/MM/yyyy");
        } else if ("REFUND_PROCESSING".equalsIgnoreCase(status)) {
            text = "退款處理中";
        } else {
            // An unknown or null status clears the text rather than keeping an older one.
            text = "";
        }
        statusTv.setText(text);
    }
}
