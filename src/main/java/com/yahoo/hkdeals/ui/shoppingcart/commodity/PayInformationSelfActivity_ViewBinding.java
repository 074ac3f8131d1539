/*
 * Binds the views of a pay-information screen to fields of PayInformationSelfActivity, and later
 * clears them. A constructor looks up each view by resource id under a root view and assigns it to
 * the matching activity field, cast to the field's type where one is given. unbind then nulls
 * every field the constructor set and drops the held activity. A binding must be built after the
 * activity's layout is in place, and it can be unbound only once.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.LinearListView;
import com.yahoo.hkdeals.ui.view.MyEditText;

public class PayInformationSelfActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity from construction until unbind, where it is set to null; a null value
     * means the bindings are already cleared.
     */
    private PayInformationSelfActivity target;

    @UiThread
    public PayInformationSelfActivity_ViewBinding(PayInformationSelfActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set, or the required lookups below fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PayInformationSelfActivity_ViewBinding(PayInformationSelfActivity target, View source) {
        this.target = target;

        // Each required lookup throws if no view with that id exists under source; the quoted text
        // names the field in that error, so a missing R.id.pay_bt reports field 'payBt'.
        target.payBt = Utils.findRequiredViewAsType(source, R.id.pay_bt, "field 'payBt'", Button.class);
        target.saveInfoCb = Utils.findRequiredViewAsType(source, R.id.save_user_data_cb, "field 'saveInfoCb'", CheckBox.class);
        target.phoneNumEt = Utils.findRequiredViewAsType(source, R.id.phone_num_id, "field 'phoneNumEt'", MyEditText.class);
        target.itemCountTv = Utils.findRequiredViewAsType(source, R.id.text_goods_subtotal_id, "field 'itemCountTv'", TextView.class);
        target.carCountTv = Utils.findRequiredViewAsType(source, R.id.shop_car_detail_tv, "field 'carCountTv'", TextView.class);
        target.totalPriceTv = Utils.findRequiredViewAsType(source, R.id.price_total_id, "field 'totalPriceTv'", TextView.class);
        target.mPaymentTv = Utils.findRequiredViewAsType(source, R.id.tv_pay_information_byshop_payment, "field 'mPaymentTv'", TextView.class);
        target.payPriceTv = Utils.findRequiredViewAsType(source, R.id.count_tv, "field 'payPriceTv'", TextView.class);
        target.itemTotalPriceTv = Utils.findRequiredViewAsType(source, R.id.price_goods_subtotal_id, "field 'itemTotalPriceTv'", TextView.class);
        target.freightPriceTv = Utils.findRequiredViewAsType(source, R.id.price_freight_id, "field 'freightPriceTv'", TextView.class);
        target.favorablePriceTv = Utils.findRequiredViewAsType(source, R.id.price_yahoo_favorable_id, "field 'favorablePriceTv'", TextView.class);
        target.commodityLv = Utils.findRequiredViewAsType(source, R.id.commodity_listview, "field 'commodityLv'", LinearListView.class);
        target.showDetailLayout = Utils.findRequiredViewAsType(source, R.id.linearlayout_detail_id, "field 'showDetailLayout'", LinearLayout.class);
        target.locationListView1 = Utils.findRequiredViewAsType(source, R.id.select_delivery_list1, "field 'locationListView1'", LinearListView.class);
        target.locationListView2 = Utils.findRequiredViewAsType(source, R.id.select_delivery_list2, "field 'locationListView2'", LinearListView.class);
        // couponRl is bound as a plain View with no cast, so any view type with this id is
        // accepted; mBottomV is bound the same way.
        target.couponRl = Utils.findRequiredView(source, R.id.store_fill_coupon_rl, "field 'couponRl'");
        target.freightLabelTv = Utils.findRequiredViewAsType(source, R.id.price_freight_label_tv_id, "field 'freightLabelTv'", TextView.class);
        target.mBottomV = Utils.findRequiredView(source, R.id.layout_Botom, "field 'mBottomV'");
        target.mSv = Utils.findRequiredViewAsType(source, R.id.m_pay_info_sv, "field 'mSv'", ScrollView.class);
        target.mGooglePayIv = Utils.findRequiredViewAsType(source, R.id.iv_pay_information_byshop_googlepay, "field 'mGooglePayIv'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PayInformationSelfActivity target = this.target;
        // A second call to unbind finds target already null and throws rather than running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so a later unbind on this binding hits the check
        // above.
        this.target = null;

        // Nulling each field stops the activity from keeping references to its views after unbind;
        // the activity must not touch these fields afterwards.
        target.payBt = null;
        target.saveInfoCb = null;
        target.phoneNumEt = null;
        target.itemCountTv = null;
        target.carCountTv = null;
        target.totalPriceTv = null;
        target.mPaymentTv = null;
        target.payPriceTv = null;
        target.itemTotalPriceTv = null;
        target.freightPriceTv = null;
        target.favorablePriceTv = null;
        target.commodityLv = null;
        target.showDetailLayout = null;
        target.locationListView1 = null;
        target.locationListView2 = null;
        target.couponRl = null;
        target.freightLabelTv = null;
        target.mBottomV = null;
        target.mSv = null;
        target.mGooglePayIv = null;
    }
}
