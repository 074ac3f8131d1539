/*
 * Renders each OrderItem of an order as a list row: title, joined options, quantity, line total,
 * unit price, image and, optionally, the pickup location. getView reuses a row's ShopHolder
 * through the view tag and fills it from the item. When showAddress is set, getView picks one of
 * three address layouts: old and new location, old location with no replacement, or the current
 * location alone. Tapping an address opens a map screen for that Location, and tapping the title
 * or image opens the product detail screen by product id. getView reads showAddress and
 * phoneNumber on every call, so rows drawn after a setter runs use the new value.
 */
package com.yahoo.hkdeals.ui.store;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicAdapter;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.Location;
import com.yahoo.hkdeals.model.response.OrderItem;
import com.yahoo.hkdeals.ui.deals.BusinessMapActivity;
import com.yahoo.hkdeals.ui.deals.TreasureDetailChangeActivity;
import com.yahoo.hkdeals.ui.view.PriceTextView;
import com.yahoo.hkdeals.ui.view.ProductImageView;
import com.yahoo.hkdeals.utils.StringUtils;

import java.util.List;

public class ShoppingDetailAdapter extends BasicAdapter {

    /**
     * False hides the whole address block and the error banner for every row.
     */
    private boolean showAddress;
    /**
     * Concatenated into the merchant reminder text, which is shown when a changed pickup point has
     * no replacement.
     */
    private String phoneNumber;
    private final ProductClickListener clickListener = new ProductClickListener();

    public ShoppingDetailAdapter(Context cxt, List<?> data) {
        super(cxt, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and bound once, with its holder kept as the view tag. A recycled
        // convertView hands back its holder, so each branch below sets the visibilities it depends
        // on rather than trusting the previous item's state.
        ShopHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_shop_detail, null);
            holder = new ShopHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ShopHolder) convertView.getTag();
        }

        // The data list must hold OrderItem objects; any other element type fails this cast.
        OrderItem item = (OrderItem) list.get(position);
        holder.titleTv.setText("" + item.title);
        // Option strings are joined with no separator, so options {"Red","L"} give "RedL". Null
        // options, or options whose strings are all empty, leave the specs row hidden.
        String options = "";
        if (item.options != null) {
            for (int i = 0; i < item.options.length; i++) {
                options += item.options[i];
            }
        }
        if (!StringUtils.isEmpty(options)) {
            holder.normsTv.setText("規格：" + options);
            holder.normsTv.setVisibility(View.VISIBLE);
        } else {
            holder.normsTv.setVisibility(View.GONE);
        }
        holder.numberTv.setText("數量：" + item.quantity);
        // The line total is quantity times unit price: quantity 3 and price 25 show "$" followed
        // by 75.
        holder.priceTv.setText("$" + item.quantity * item.price);
        holder.newRemindTv.setText("請與商戶聯繫 (電話：" + phoneNumber + ")");
        String imageUrlStr = item.image;
        // A null image leaves imageIv untouched for this bind.
        if (imageUrlStr != null) {
            holder.imageIv.setImageData(imageUrlStr, "SELLING");
        }

        if(showAddress){
            holder.addressLayout.setVisibility(View.VISIBLE);
            // An outdated location means the pickup point changed. The original location goes
            // under the "原領取地點:" label, and the new-location frame is shown below it.
            if(item.outdatedPickupLocation!=null){//舊的
                holder.addressLabelTv.setText("原領取地點:");
                holder.addressTv.setText(item.outdatedPickupLocation.address);
                holder.addressTv.setOnClickListener(new MapClickListener(item.outdatedPickupLocation));
                holder.descriptionTv.setText(item.outdatedPickupLocation.description);

                holder.newLocationLayout.setVisibility(View.VISIBLE);
                // A replacement exists, so the banner shows the change-to-new-address message and
                // the new address, description and icon appear. Each address gets its own
                // MapClickListener, and the merchant reminder is hidden.
                if(item.pickupLocation!=null){// 新的
                    showError(holder.errorLayout, holder.errorMsgTv, R.string.error_msg_change_new_address);
                    holder.newAddressTv.setVisibility(View.VISIBLE);
                    holder.newDescriptionTv.setVisibility(View.VISIBLE);
                    holder.newAddressIv.setVisibility(View.VISIBLE);
                    holder.newAddressTv.setOnClickListener(new MapClickListener(item.pickupLocation));
                    holder.newRemindTv.setVisibility(View.GONE);
                    holder.newAddressTv.setText(item.pickupLocation.address);
                    holder.newDescriptionTv.setText(item.pickupLocation.description);
                }else{
                    // There is no replacement, so the banner shows the no-address message and the
                    // reminder with the merchant phone takes the place of the new-address views.
                    showError(holder.errorLayout, holder.errorMsgTv, R.string.error_msg_change_no_address);
                    holder.newAddressTv.setVisibility(View.GONE);
                    holder.newDescriptionTv.setVisibility(View.GONE);
                    holder.newAddressIv.setVisibility(View.GONE);
                    holder.newRemindTv.setVisibility(View.VISIBLE);
                }
            }else{
                // The location is unchanged, so the banner and the new-location views are hidden
                // and pickupLocation is the only address. This branch dereferences pickupLocation,
                // so with showAddress on, each item needs one of the two locations.
                hideView(holder.errorLayout);
                holder.newAddressLabelTv.setVisibility(View.GONE);
                holder.newLocationLayout.setVisibility(View.GONE);
                holder.newDescriptionTv.setVisibility(View.GONE);
                holder.addressLabelTv.setText("領取地點");
                holder.addressTv.setText(item.pickupLocation.address);
                holder.addressTv.setOnClickListener(new MapClickListener(item.pickupLocation));
                holder.descriptionTv.setText(item.pickupLocation.description);
            }

        }else{
            // With address display off, both the error banner and the whole address block are
            // hidden.
            hideView(holder.errorLayout);
            holder.addressLayout.setVisibility(View.GONE);
        }

        // This row shows the unit price, while priceTv above shows quantity times price.
        holder.priceTextView.setText("$" + item.price);
        // Each row gets its own listener instance holding that row's product id.
        if(clickListener!=null){
            ProductClickListener rowListener = new ProductClickListener();
            rowListener.setProductId(item.id);
            holder.titleTv.setOnClickListener(rowListener);
            holder.imageIv.setOnClickListener(rowListener);
        }
        return convertView;
    }

    public void setPhoneNumber(String phoneNumber){
        this.phoneNumber = phoneNumber;
    }

    public void setShowAddress(boolean showAddress){
        this.showAddress = showAddress;
    }

    /**
     * Shows the error banner and resolves its text from a string resource through the adapter's
     * context.
     */
    private void showError(View errorLayout, TextView textView, int messageResId){
        errorLayout.setVisibility(View.VISIBLE);
        textView.setText(cxt.getResources().getString(messageResId));
    }
    private void hideView(View view){
        view.setVisibility(View.GONE);
    }

    /**
     * Holds one row's views. ButterKnife.bind fills the annotated fields from the row view, so
     * each id must exist in adapter_shop_detail.
     */
    class ShopHolder {

        public ShopHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }

        @BindView(R.id.item_shop_detail_image_iv)
        ProductImageView imageIv;
        @BindView(R.id.item_shop_detail_title_tv)
        TextView titleTv;
        @BindView(R.id.item_shop_detail_norms_tv)
        TextView normsTv;
        @BindView(R.id.item_shop_detail_number_tv)
        TextView numberTv;
        @BindView(R.id.item_shop_detail_price_tv)
        PriceTextView priceTv;
        @BindView(R.id.item_shop_detail_address_layout)
        LinearLayout addressLayout;
        @BindView(R.id.item_shop_detail_location_layout)
        FrameLayout locationLayout;
        @BindView(R.id.item_shop_detail_address_tv)
        TextView addressTv;
        @BindView(R.id.item_shop_detail_address_description_tv)
        TextView descriptionTv;
        @BindView(R.id.item_shop_detail_address_label_tv)
        TextView addressLabelTv;
        @BindView(R.id.item_shop_detail_new_location_layout)
        FrameLayout newLocationLayout;
        @BindView(R.id.item_shop_detail_new_address_tv)
        TextView newAddressTv;
        @BindView(R.id.item_shop_detail_new_address_description_tv)
        TextView newDescriptionTv;
        @BindView(R.id.item_shop_detail_address_label_new_tv)
        TextView newAddressLabelTv;
        @BindView(R.id.item_shop_detail_new_address_iv)
        ImageView newAddressIv;
        @BindView(R.id.item_shop_detail_new_remind_tv)
        TextView newRemindTv;
        @BindView(R.id.comp_delivery_error_msg_layout)
        View errorLayout;
        @BindView(R.id.comp_delivery_error_msg_tv)
        TextView errorMsgTv;
        @BindView(R.id.p_signal_price_tv)
        PriceTextView priceTextView;
    }

    /**
     * Keeps the Location given when the row was bound. getView sets a fresh instance on each bind,
     * so a tap always opens the place of the item now shown.
     */
    public class MapClickListener implements View.OnClickListener{

        private Location location;
        public MapClickListener(Location location){
            this.location = location;
        }

        @Override
        public void onClick(View v) {
            // The address becomes the map name and latitude and longitude travel as extras. cxt
            // must be an NActivity, or the cast below fails.
            Intent intent = new Intent(cxt, BusinessMapActivity.class);
            intent.putExtra("map_name", location.address);
            intent.putExtra("map_latitude", location.latitude);
            intent.putExtra("map_longitude", location.longitude);
            String address = "舊點擊的地址為："+location.address;
            ((NActivity) cxt).pushActivity(intent);
        }
    }

    /**
     * 點擊商品時打開商品詳情
     */
    private class ProductClickListener implements View.OnClickListener {

        /**
         * A null or empty id makes taps do nothing.
         */
        private String productId;

        public ProductClickListener() {

        }

        public void setProductId(String productId){
            this.productId = productId;
        }

        @Override
        public void onClick(View v) {
            if(!StringUtils.isEmpty(productId)){
                Intent intent = new Intent(cxt, TreasureDetailChangeActivity.class);
                intent.putExtra("product_id", productId);
                ((NActivity) cxt).pushActivity(intent);
            }
        }

    }
}
