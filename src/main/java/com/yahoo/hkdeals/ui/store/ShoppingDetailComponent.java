/*
 * Shows the summary of one order: item count, subtotal, delivery method and fee, total discount,
 * amount paid, the first merchant message, and the list of items drawn by ShoppingDetailAdapter.
 * onCreate names the layout, initComp binds the views, and initData(OrderDetailResponse) fills
 * them. setStorePhone and showAddress must be called before that initData, because their values
 * reach a new adapter only there.
 */
package com.yahoo.hkdeals.ui.store;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.OrderDetailResponse;
import com.yahoo.hkdeals.ui.view.LinearListView;
import com.yahoo.hkdeals.ui.view.PriceTextView;

import java.util.ArrayList;

public class ShoppingDetailComponent extends BaseComponent {

    @BindView(R.id.comp_shopping_data_lv)
    LinearListView dataListView;
    @BindView(R.id.comp_shopping_count_number_tv)
    TextView countNumberTv;
    @BindView(R.id.comp_shopping_count_price_tv)
    PriceTextView countPriceTv;
    @BindView(R.id.comp_shopping_delivery_tv)
    TextView deliveryMethodTv;
    @BindView(R.id.comp_shopping_delivery_fee_tv)
    PriceTextView feeTv;
    @BindView(R.id.comp_shopping_discount_tv)
    PriceTextView discountTv;
    @BindView(R.id.comp_shopping_total_price_tv)
    PriceTextView totalPriceTv;
    @BindView(R.id.comp_shopping_store_iv)
    ImageView storeImageIv;
    @BindView(R.id.comp_shopping_store_leave_message_tv)
    TextView leaveMessageTv;
    @BindView(R.id.comp_shopping_discount_layout)
    FrameLayout discountLayout;
    @BindView(R.id.comp_shopping_store_leave_message_ll)
    View merchantMessageLl;

    private ShoppingDetailAdapter adapter;
    private boolean addressShown;
    /**
     * Starts empty, so if no phone is ever set the reminder text shows nothing rather than null.
     */
    public String storeTel = "";

    public ShoppingDetailComponent(BasicActivity context, int componentID) {
        super(context, componentID);
    }


    @Override
    public int onCreate() {
        return R.layout.comp_shopping_detail;
    }

    @Override
    public void initComp() {
        // Views are looked up in the activity's hierarchy, so the component's layout must already
        // be attached there.
        ButterKnife.bind(this, activity);
    }

    @Override
    public void initData() {
        dataListView.setFocusable(false);
    }

    @Override
    public void initListener() {

    }

    public void setStorePhone(String phone){
        this.storeTel = phone;
    }

    public void showAddress(boolean showAddress){
        this.addressShown = showAddress;
    }

    public void initData(OrderDetailResponse item) {
        countNumberTv.setText(item.items.size() + "項商品小計:");
        deliveryMethodTv.setText(item.shipmentName);
        ArrayList data = item.items;

        if(item.isCOD){
            feeTv.setText(activity.getString(R.string.check_out_charge_type_cod));
        }else{
            feeTv.setText("$" + item.shippingFee);
        }
        // Adds up every discount amount; a null list counts as zero.
        float discountAmount = 0;
        ArrayList<OrderDetailResponse.DiscountResp> discounts = item.discounts;
        if(discounts!=null){
            for(OrderDetailResponse.DiscountResp discountResp : discounts){
                discountAmount += discountResp.amount;
            }
        }

        // The subtotal is rebuilt from the paid amount as paid minus shipping plus discounts. Paid
        // 180, shipping 20 and discounts 15 give 175.
        countPriceTv.setText("$" + (item.paymentAmount - item.shippingFee + discountAmount));

        // A discount total of zero or less hides the discount row. It is only hidden here, never
        // shown again.
        if(discountAmount>0){
            discountTv.setText("-$" + discountAmount);
        }else{
            discountLayout.setVisibility(View.GONE);
        }

        totalPriceTv.setText("$" + item.paymentAmount);

        // Only the first message is displayed; an empty or null list hides the message area.
        if(item.messages!=null && item.messages.size()>0){
            leaveMessageTv.setText(item.messages.get(0).content);
            merchantMessageLl.setVisibility(View.VISIBLE);
        }else{
            merchantMessageLl.setVisibility(View.GONE);
        }

        // Every call builds a new adapter, which picks up the phone and address flag as they stand
        // at that moment.
        adapter=new ShoppingDetailAdapter(activity, data);
        adapter.setShowAddress(addressShown);
        adapter.setPhoneNumber(storeTel);
        dataListView.setDivider("#d8dade", 1);
        dataListView.isLastAddDivider(true);
        dataListView.setAdapter(adapter);
    }

}
