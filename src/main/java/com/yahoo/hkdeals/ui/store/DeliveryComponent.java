/*
 * Shows the delivery block of an order screen: receiver, delivery method, address, and an old/new
 * pickup address pair with a change reminder and an error message. The views are looked up in the
 * activity's layout and assigned to the package-private fields when initComp runs, so initComp has
 * to run before any setter or mode method touches a view. setTag or setChangedTag picks which
 * sections are visible for a state, and the plain setters then fill in the text. Taps on the old
 * or new address text are passed to the LoctionClick callback given to setClick.
 */
package com.yahoo.hkdeals.ui.store;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;

import com.yahoo.hkdeals.R;

public class DeliveryComponent extends BaseComponent {

    @BindView(R.id.comp_delivery_receive_man_tv)
    TextView receiverTv;
    @BindView(R.id.comp_delivery_address_label_tv)
    TextView addressLabelTv;
    @BindView(R.id.label_comp_delivery_receive_man_tv)
    TextView labelReceiverTv;
    @BindView(R.id.comp_delivery_method_tv)
    TextView methodTv;
    @BindView(R.id.comp_delivery_address_description_tv)
    TextView addressDescriptionTv;
    @BindView(R.id.comp_delivery_old_address_tv)
    TextView oldAddressTv;
    @BindView(R.id.comp_delivery_old_address_description_tv)
    TextView oldTimeTv;
    @BindView(R.id.comp_delivery_new_address_remind_tv)
    TextView newRemindTv;
    @BindView(R.id.comp_delivery_new_address_description_tv)
    TextView newTimeTv;
    @BindView(R.id.comp_delivery_new_address_tv)
    TextView newAddressTv;
    @BindView(R.id.comp_delivery_receive_layout)
    LinearLayout receiveLayout;
    @BindView(R.id.comp_delivery_address_change_remind_layout)
    FrameLayout remindLayout;
    @BindView(R.id.comp_delivery_new_address_child_layout)
    FrameLayout newChildLayout;
    @BindView(R.id.comp_delivery_old_address_layout)
    LinearLayout oldLayout;
    @BindView(R.id.comp_delivery_new_address_layout)
    LinearLayout newLayout;
    @BindView(R.id.comp_delivery_old_address_label_tv)
    TextView oldLabelTv;
    /**
     * Receives taps on the old and new address text. It stays null until setClick is called, and
     * taps made while it is null are dropped.
     */
    private LoctionClick listener;

    @BindView(R.id.comp_delivery_address_change_tv)
    TextView errorLableTv;
    @BindView(R.id.comp_delivery_error_msg_tv)
    TextView errorMsgTv;
    @BindView(R.id.comp_delivery_error_msg_layout)
    View errorLayout;

    /**
     * Holds the last value given to setTag, and is -1 until then. setReceiverAddress reads it to
     * decide whether to relabel the address row. setChangedTag never changes it.
     */
    private int tag = -1;

    public int getTag() {
        return tag;
    }

    public DeliveryComponent(BasicActivity activity, int layoutResId) {
        super(activity, layoutResId);
    }


    @Override
    public void initComp() {
        // Binds from the activity, so views are found by id anywhere in the activity's view
        // hierarchy. The comp_delivery layout must already be attached, or the required lookups
        // fail.
        ButterKnife.bind(this, activity);
    }

    @Override
    public void initListener() {
        // Both handlers check listener when the tap happens, so setClick may be called before or
        // after initListener.
        oldAddressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.setOldClick();
                }
            }
        });

        newAddressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.setNewClick();
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public int onCreate() {
        return R.layout.comp_delivery;
    }

    public void setReceiver(String receiver) {
        receiverTv.setText(receiver);
    }

    public void setReceiverAddress(String address) {
        addressDescriptionTv.setText(address);
        // The label is switched only in logistics mode 1, so setTag(1) must come first. The
        // address then replaces the notice that setTag(1) wrote into the same view.
        if (tag == 1) {
            addressLabelTv.setText(R.string.label_deliver_address);
            addressDescriptionTv.clearComposingText();
        }
    }

    public void setContractNumber(String contractNumber) {
        // Writes into the same view as setReceiver, so whichever of the two runs last wins. This
        // one also relabels that row as a contact phone.
        receiverTv.setText(contractNumber);
        labelReceiverTv.setText(R.string.text_contact_phone);
    }

    public void setDeliveryMethod(String deliveryMethod) {
        methodTv.setText(deliveryMethod);
    }

    public void setOldAddress(String oldAddress) {
        oldAddressTv.setText(oldAddress);
    }

    public void setOldTimeTv(String oldTimeTv) {
        this.oldTimeTv.setText(oldTimeTv);
    }

    public void setNewAddress(String address) {
        newAddressTv.setText(address);
    }

    public void setNewTime(String time) {
        newTimeTv.setText(time);
    }

    public void setNewRemindTv(String remindTv) {
        newRemindTv.setText(remindTv);
    }

    public void setClick(LoctionClick click) {
        listener = click;
    }



    /**
     * set data, according to logistics tag
     *
     * @param type the logistics tag
     */
    @Deprecated
    public void setTag(int type) {
        // Stored before the switch so that later setReceiverAddress calls see the new mode.
        tag = type;
        // Each case only sets the views it names. No case sets newChildLayout, newTimeTv or
        // receiveLayout back to VISIBLE, so for example setTag(4) followed by setTag(5) still
        // leaves the new-address time hidden. Values outside 0 to 5 only update tag.
        switch (type) {
            case 0:
                remindLayout.setVisibility(View.GONE);
                oldLayout.setVisibility(View.GONE);
                newLayout.setVisibility(View.GONE);
                break;
            case 1:
                remindLayout.setVisibility(View.GONE);
                oldLayout.setVisibility(View.GONE);
                newLayout.setVisibility(View.GONE);
                addressLabelTv.setText(activity.getResources().getString(R.string.text_pull_address));
                // A fixed notice shown in place of an address. A later setReceiverAddress call
                // overwrites it.
                addressDescriptionTv.setText("請於下方購買明細查詢各商品領取點");
                break;
            case 2:
                remindLayout.setVisibility(View.GONE);
                oldLayout.setVisibility(View.GONE);
                newLayout.setVisibility(View.GONE);
                addressLabelTv.setText(activity.getResources().getString(R.string.text_pull_address));
                // Mode 2 is the same as mode 1, plus the change description in errorLableTv.
                errorLableTv.setText(R.string.text_pull_address_change_description);
                addressDescriptionTv.setText("請於下方購買明細查詢各商品領取點");
                break;
            case 3:
                remindLayout.setVisibility(View.GONE);
                oldLayout.setVisibility(View.VISIBLE);
                newLayout.setVisibility(View.GONE);
                receiveLayout.setVisibility(View.GONE);
                oldLabelTv.setText(activity.getResources().getString(R.string.text_pull_address));
                break;
            case 5:
                remindLayout.setVisibility(View.VISIBLE);
                oldLayout.setVisibility(View.VISIBLE);
                newLayout.setVisibility(View.VISIBLE);
                receiveLayout.setVisibility(View.GONE);
                newRemindTv.setVisibility(View.GONE);
                break;
            case 4:
                // Mode 4 shows the old/new pair as mode 5 does. It also hides the new address's
                // child block and time, and shows the reminder text instead.
                errorLableTv.setText(R.string.text_pull_address_change_description_delete);
                remindLayout.setVisibility(View.VISIBLE);
                oldLayout.setVisibility(View.VISIBLE);
                newLayout.setVisibility(View.VISIBLE);
                receiveLayout.setVisibility(View.GONE);
                newChildLayout.setVisibility(View.GONE);
                newRemindTv.setVisibility(View.VISIBLE);
                newTimeTv.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the layouts for the given address change state.
     *
     * @param type the address change state
     */
    public void setChangedTag(int type) {
        // Both views are reset on every call so that an error shown by an earlier state does not
        // carry over. Only cases 1 and 2 turn errorLayout back on, and no case shows remindLayout.
        remindLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        switch (type) {
            case 1:
                oldLayout.setVisibility(View.VISIBLE);
                newLayout.setVisibility(View.VISIBLE);
                receiveLayout.setVisibility(View.GONE);
                newRemindTv.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorMsgTv.setText(R.string.error_msg_change_new_address);
                break;
            case 2:
                // Case 2 only shows the message. The old/new and receive sections keep whatever
                // visibility they already had.
                errorLayout.setVisibility(View.VISIBLE);
                errorMsgTv.setText(R.string.error_msg_change_no_address);
                break;
            case 3:
                oldLayout.setVisibility(View.VISIBLE);
                newLayout.setVisibility(View.GONE);
                receiveLayout.setVisibility(View.GONE);
                oldLabelTv.setText(activity.getResources().getString(R.string.text_pull_address));
                break;
            case 4:
                oldLayout.setVisibility(View.GONE);
                newLayout.setVisibility(View.GONE);
                addressLabelTv.setText(activity.getResources().getString(R.string.text_pull_address));
                addressDescriptionTv.setText("請於下方購買明細查詢各商品領取點");
                break;
            case 0:
                oldLayout.setVisibility(View.GONE);
                newLayout.setVisibility(View.GONE);
                break;
            // Any other value leaves everything untouched except the two views reset above.
            default:
                break;
        }
    }

    /**
     * Callback for the address taps wired in initListener. setOldClick fires for the old address
     * text and setNewClick for the new one.
     */
    public interface LoctionClick {
        void setOldClick();

        void setNewClick();
    }
}
