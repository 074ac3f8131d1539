/*
 * Connects DeliveryComponent's package-private view fields to the views under a given root, and
 * later releases them. The constructor looks up each field by its resource id and casts it to the
 * field's type. unbind drops the component reference and nulls every field, so the component no
 * longer holds the view tree. The ids and field names here must stay in step with the @BindView
 * annotations in DeliveryComponent.
 */
package com.yahoo.hkdeals.ui.store;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yahoo.hkdeals.R;

public class DeliveryComponent_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind. A null value marks the bindings as already
     * released.
     */
    private DeliveryComponent target;

    @UiThread
    public DeliveryComponent_ViewBinding(DeliveryComponent target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the quoted field if the id is absent under source
        // or the view is not of the requested class. Binding therefore either finds every view or
        // stops with an error.
        target.labelReceiverTv = Utils.findRequiredViewAsType(source, R.id.label_comp_delivery_receive_man_tv, "field 'labelReceiverTv'", TextView.class);
        target.receiverTv = Utils.findRequiredViewAsType(source, R.id.comp_delivery_receive_man_tv, "field 'receiverTv'", TextView.class);
        target.methodTv = Utils.findRequiredViewAsType(source, R.id.comp_delivery_method_tv, "field 'methodTv'", TextView.class);
        target.remindLayout = Utils.findRequiredViewAsType(source, R.id.comp_delivery_address_change_remind_layout, "field 'remindLayout'", FrameLayout.class);
        target.receiveLayout = Utils.findRequiredViewAsType(source, R.id.comp_delivery_receive_layout, "field 'receiveLayout'", LinearLayout.class);
        target.addressLabelTv = Utils.findRequiredViewAsType(source, R.id.comp_delivery_address_label_tv, "field 'addressLabelTv'", TextView.class);
        target.addressDescriptionTv = Utils.findRequiredViewAsType(source, R.id.comp_delivery_address_description_tv, "field 'addressDescriptionTv'", TextView.class);
        target.oldLayout = Utils.findRequiredViewAsType(source, R.id.comp_delivery_old_address_layout, "field 'oldLayout'", LinearLayout.class);
        target.oldLabelTv = Utils.findRequiredViewAsType(source, R.id.comp_delivery_old_address_label_tv, "field 'oldLabelTv'", TextView.class);
        target.oldAddressTv = Utils.findRequiredViewAsType(source, R.id.comp_delivery_old_address_tv, "field 'oldAddressTv'", TextView.class);
        target.oldTimeTv = Utils.findRequiredViewAsType(source, R.id.comp_delivery_old_address_description_tv, "field 'oldTimeTv'", TextView.class);
        target.newLayout = Utils.findRequiredViewAsType(source, R.id.comp_delivery_new_address_layout, "field 'newLayout'", LinearLayout.class);
        target.newChildLayout = Utils.findRequiredViewAsType(source, R.id.comp_delivery_new_address_child_layout, "field 'newChildLayout'", FrameLayout.class);
        target.newRemindTv = Utils.findRequiredViewAsType(source, R.id.comp_delivery_new_address_remind_tv, "field 'newRemindTv'", TextView.class);
        target.newAddressTv = Utils.findRequiredViewAsType(source, R.id.comp_delivery_new_address_tv, "field 'newAddressTv'", TextView.class);
        target.newTimeTv = Utils.findRequiredViewAsType(source, R.id.comp_delivery_new_address_description_tv, "field 'newTimeTv'", TextView.class);
        target.errorMsgTv = Utils.findRequiredViewAsType(source, R.id.comp_delivery_error_msg_tv, "field 'errorMsgTv'", TextView.class);
        // errorLayout is declared as a plain View, so it is looked up without a cast.
        target.errorLayout = Utils.findRequiredView(source, R.id.comp_delivery_error_msg_layout, "field 'errorLayout'");
        target.errorLableTv = Utils.findRequiredViewAsType(source, R.id.comp_delivery_address_change_tv, "field 'errorLableTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DeliveryComponent target = this.target;
        // Calling unbind a second time on the same instance throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields, so the guard above rejects any later call.
        this.target = null;

        // Once these fields are nulled, the component's setters and mode methods throw
        // NullPointerException until the component is bound again.
        target.labelReceiverTv = null;
        target.receiverTv = null;
        target.methodTv = null;
        target.remindLayout = null;
        target.receiveLayout = null;
        target.addressLabelTv = null;
        target.addressDescriptionTv = null;
        target.oldLayout = null;
        target.oldLabelTv = null;
        target.oldAddressTv = null;
        target.oldTimeTv = null;
        target.newLayout = null;
        target.newChildLayout = null;
        target.newRemindTv = null;
        target.newAddressTv = null;
        target.newTimeTv = null;
        target.errorMsgTv = null;
        target.errorLayout = null;
        target.errorLableTv = null;
    }
}
