/*
 * Binds the fields of PayInformationShopActivity to views in its layout, and releases them again.
 * Each field is looked up by resource id under one root view and stored directly on the activity.
 * After that the activity can use the fields. unbind() must be called at most once; it clears
 * every field that the constructor set.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.LinearListView;
import com.yahoo.hkdeals.ui.view.MyEditText;

public class PayInformationShopActivity_ViewBinding implements Unbinder {
    private PayInformationShopActivity target;

    /**
     * Uses the window's decor view as the search root, so the activity's content view must already
     * be set when this runs, or the lookups find nothing.
     */
    @UiThread
    public PayInformationShopActivity_ViewBinding(PayInformationShopActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Fills each field in turn. Utils.findRequiredViewAsType throws IllegalStateException as soon
     * as an id is missing or the view has the wrong class. The quoted field name is used only in
     * that exception's message. So a layout change that drops or retypes a view fails here, not
     * later at first use.
     */
    @UiThread
    public PayInformationShopActivity_ViewBinding(PayInformationShopActivity target, View source) {
        this.target = target;

        target.payBt = Utils.findRequiredViewAsType(source, R.id.pay_bt, "field 'payBt'", Button.class);
        target.sameInfoCb = Utils.findRequiredViewAsType(source, R.id.same_as_self_info_cb, "field 'sameInfoCb'", CheckBox.class);
        target.saveInfoCb = Utils.findRequiredViewAsType(source, R.id.save_user_data_cb, "field 'saveInfoCb'", CheckBox.class);
        target.surnameEt = Utils.findRequiredViewAsType(source, R.id.surname_met, "field 'surnameEt'", MyEditText.class);
        target.nameEt = Utils.findRequiredViewAsType(source, R.id.name_met, "field 'nameEt'", MyEditText.class);
        target.phoneNumEt = Utils.findRequiredViewAsType(source, R.id.contact_phone_num_met, "field 'phoneNumEt'", MyEditText.class);
        target.receiverSurnameEt = Utils.findRequiredViewAsType(source, R.id.receiver_surname_met, "field 'receiverSurnameEt'", MyEditText.class);
        target.receiverNameEt = Utils.findRequiredViewAsType(source, R.id.receiver_name_met, "field 'receiverNameEt'", MyEditText.class);
        target.receiverPhoneNumEt = Utils.findRequiredViewAsType(source, R.id.receiver_phone_num_met, "field 'receiverPhoneNumEt'", MyEditText.class);
        target.itemCountTv = Utils.findRequiredViewAsType(source, R.id.text_goods_subtotal_id, "field 'itemCountTv'", TextView.class);
        target.carCountTv = Utils.findRequiredViewAsType(source, R.id.shop_car_detail_tv, "field 'carCountTv'", TextView.class);
        target.totalPriceTv = Utils.findRequiredViewAsType(source, R.id.price_total_id, "field 'totalPriceTv'", TextView.class);
        target.mPaymentTv = Utils.findRequiredViewAsType(source, R.id.tv_pay_information_payment, "field 'mPaymentTv'", TextView.class);
        target.payPriceTv = Utils.findRequiredViewAsType(source, R.id.pay_total_price_tv, "field 'payPriceTv'", TextView.class);
        target.itemTotalPriceTv = Utils.findRequiredViewAsType(source, R.id.price_goods_subtotal_id, "field 'itemTotalPriceTv'", TextView.class);
        target.freightPriceTv = Utils.findRequiredViewAsType(source, R.id.price_freight_id, "field 'freightPriceTv'", TextView.class);
        // Unlike most rows, transportRl is bound with findRequiredView. There is no cast, so any
        // view class with this id is accepted; bottomV below works the same way.
        target.transportRl = Utils.findRequiredView(source, R.id.store_fill_transport_rl, "field 'transportRl'");
        target.couponView = Utils.findRequiredViewAsType(source, R.id.store_fill_coupon_rl, "field 'couponView'", RelativeLayout.class);
        target.favorablePriceTv = Utils.findRequiredViewAsType(source, R.id.price_yahoo_favorable_id, "field 'favorablePriceTv'", TextView.class);
        target.areaLayout = Utils.findRequiredViewAsType(source, R.id.area_id, "field 'areaLayout'", RelativeLayout.class);
        target.areaTv = Utils.findRequiredViewAsType(source, R.id.tv_area_id, "field 'areaTv'", TextView.class);
        target.address1Et = Utils.findRequiredViewAsType(source, R.id.delivery_row_met, "field 'address1Et'", MyEditText.class);
        target.address2Et = Utils.findRequiredViewAsType(source, R.id.delivery_seat_met, "field 'address2Et'", MyEditText.class);
        target.freightLabelTv = Utils.findRequiredViewAsType(source, R.id.price_freight_label_tv_id, "field 'freightLabelTv'", TextView.class);
        target.receiverInfoLayout = Utils.findRequiredViewAsType(source, R.id.personal_information_id, "field 'receiverInfoLayout'", LinearLayout.class);
        target.commodityLv = Utils.findRequiredViewAsType(source, R.id.commodity_listview, "field 'commodityLv'", LinearListView.class);
        target.showDetailLayout = Utils.findRequiredViewAsType(source, R.id.linearlayout_detail_id, "field 'showDetailLayout'", LinearLayout.class);
        target.bottomV = Utils.findRequiredView(source, R.id.layout_Botom, "field 'bottomV'");
        target.mSv = Utils.findRequiredViewAsType(source, R.id.m_smooth_sv, "field 'mSv'", ScrollView.class);
        target.mGooglePayIv = Utils.findRequiredViewAsType(source, R.id.iv_pay_information_googlepay, "field 'mGooglePayIv'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PayInformationShopActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target reference is cleared before the fields. A repeated unbind() then hits the
        // null check above, even if this call does not finish.
        this.target = null;

        // Each view field set in the constructor is set back to null here, so the activity no
        // longer holds the views.
        target.payBt = null;
        target.sameInfoCb = null;
        target.saveInfoCb = null;
        target.surnameEt = null;
        target.nameEt = null;
        target.phoneNumEt = null;
        target.receiverSurnameEt = null;
        target.receiverNameEt = null;
        target.receiverPhoneNumEt = null;
        target.itemCountTv = null;
        target.carCountTv = null;
        target.totalPriceTv = null;
        target.mPaymentTv = null;
        target.payPriceTv = null;
        target.itemTotalPriceTv = null;
        target.freightPriceTv = null;
        target.transportRl = null;
        target.couponView = null;
        target.favorablePriceTv = null;
        target.areaLayout = null;
        target.areaTv = null;
        target.address1Et = null;
        target.address2Et = null;
        target.freightLabelTv = null;
        target.receiverInfoLayout = null;
        target.commodityLv = null;
        target.showDetailLayout = null;
        target.bottomV = null;
        target.mSv = null;
        target.mGooglePayIv = null;
    }
}
