/*
 * Connects OrderDetailComponent's package-private view fields to views found under a root view,
 * and releases them again on unbind. The constructor resolves each field by resource id and class,
 * with priceTv cast to PriceTextView. unbind clears the component reference first, then nulls
 * every field, and throws if called twice.
 */
package com.yahoo.hkdeals.ui.store;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.PriceTextView;

public class OrderDetailComponent_ViewBinding implements Unbinder {
    private OrderDetailComponent target;

    @UiThread
    public OrderDetailComponent_ViewBinding(OrderDetailComponent target, View source) {
        this.target = target;

        // Each lookup throws with the quoted field name if the id is missing under source or the
        // view is of another class.
        target.labelTv = Utils.findRequiredViewAsType(source, R.id.comp_order_detail_label_tv, "field 'labelTv'", TextView.class);
        target.statusLayout = Utils.findRequiredViewAsType(source, R.id.comp_order_detail_status_layout, "field 'statusLayout'", LinearLayout.class);
        target.statusTv = Utils.findRequiredViewAsType(source, R.id.comp_order_detail_status_tv, "field 'statusTv'", TextView.class);
        target.orderNumberLayout = Utils.findRequiredViewAsType(source, R.id.comp_order_number_ll, "field 'orderNumberLayout'", LinearLayout.class);
        target.orderNumberTv = Utils.findRequiredViewAsType(source, R.id.comp_order_number_tv, "field 'orderNumberTv'", TextView.class);
        target.shoppingDateTv = Utils.findRequiredViewAsType(source, R.id.comp_order_shopping_date_tv, "field 'shoppingDateTv'", TextView.class);
        target.payMethodTv = Utils.findRequiredViewAsType(source, R.id.comp_order_pay_method_tv, "field 'payMethodTv'", TextView.class);
        target.phoneTv = Utils.findRequiredViewAsType(source, R.id.comp_order_phone_tv, "field 'phoneTv'", TextView.class);
        target.priceTv = Utils.findRequiredViewAsType(source, R.id.comp_order_price_tv, "field 'priceTv'", PriceTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OrderDetailComponent target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields, so the null check above rejects any repeated
        // unbind.
        this.target = null;

        // Once these fields are nulled, the component's setters throw NullPointerException until
        // it is bound again.
        target.labelTv = null;
        target.statusLayout = null;
        target.statusTv = null;
        target.orderNumberLayout = null;
        target.orderNumberTv = null;
        target.shoppingDateTv = null;
        target.payMethodTv = null;
        target.phoneTv = null;
        target.priceTv = null;
    }
}
