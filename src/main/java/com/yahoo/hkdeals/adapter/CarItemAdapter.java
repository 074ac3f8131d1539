/*
 * List adapter for shopping-cart rows, where each list element is a group of variants shown as one
 * row. The first variant of a group drives the deals icon, title, merchant name, state label and
 * countdown. The whole group supplies the total quantity, the image pairs and the "and N other
 * items" line. Rows reuse views through a holder stored in the view's tag. So every branch that
 * binds a row sets visibility and text explicitly, or stale values from a recycled row would show.
 * Delete taps pass the whole variant group to an optional listener.
 */
package com.yahoo.hkdeals.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicAdapter;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.model.response.Variant;
import com.yahoo.hkdeals.ui.view.CartItemImageView;
import com.yahoo.hkdeals.ui.view.CountDownTextView;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CarItemAdapter extends BasicAdapter {

    public CarItemAdapter(Context context, List<?> list) {
        super(context, list);
    }

    /**
     * Optional listener, checked when a delete is tapped, so it can be set after rows are bound.
     */
    private DeleteEventListener deleteEventListener;

    /**
     * Builds one (image URL, status) pair for each variant that has images, and skips the rest. So
     * a group of three variants where one has no images yields two pairs.
     */
    private List<Pair<String, String>> buildImagePairs(List<Variant> variantList) {
        int size = variantList.size();
        Variant variant;
        List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        for (int i = 0; i < size; i++) {
            variant = variantList.get(i);
            if (variant.images != null) {
                pairs.add(new Pair<>(Utils.getImageUrl(variant), variant.status));
            }
            variant.isSelling();
        }
        Lg.print("marlow", "pairsSize:" + pairs.size());
        return pairs;
    }

    /**
     * Returns CLOSED only when every variant is closed, SOLDOUT only when every variant is sold
     * out and none is closed, and SELLING otherwise. For example, two closed variants and one sold
     * out give 2 ≠ 3 and 1 ≠ 3, so the result is SELLING. A variant that is both closed and sold
     * out counts as closed only.
     */
    private String getSellingState(List<Variant> shopCarItem) {
        int sellingMarketCount = 0, sellingOutOfStockCount = 0;
        for (Variant variant : shopCarItem) {
            if (variant.isClose()) {
                ++sellingMarketCount;
            } else if (variant.isSoldOut()) {
                ++sellingOutOfStockCount;
            }
        }
        if (sellingMarketCount == shopCarItem.size() && sellingOutOfStockCount == 0) {
            return "CLOSED";
        } else if (sellingMarketCount == 0 && sellingOutOfStockCount == shopCarItem.size()) {
            return "SOLDOUT";
        } else {
            return "SELLING";
        }
    }

    /**
     * A null or empty group leaves the row's views exactly as they were, including values left
     * over from a recycled row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        if (convertView == null) {
            // The layout is inflated with no parent.
            convertView = LayoutInflater.from(cxt).inflate(R.layout.item_shop_car, null);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        final List<Variant> variantList = (List<Variant>) list.get(position);
        if (CollectionUtils.isNotEmpty(variantList)) {
            final Variant variant = variantList.get(0);
            holder.carItemDealsIconTv.setVisibility(variant.isDeals() ? View.VISIBLE : View.GONE);
            holder.carItemNumTv.setText(getTotalQuantity(variantList));
            holder.carItemShotTitleTv.setText(variant.title);
            holder.carItemIv.setImageData(buildImagePairs(variantList), variant.isDeals());

            // The lambda captures this row's group, so a delete tap reports the variants bound at
            // that time, even after the list changes.
            holder.deleteTv.setOnClickListener(v -> {
                if (deleteEventListener != null) {
                    deleteEventListener.onDeleteClicked(variantList);
                }
            });

            if (variant.isDeals()) {
                if (variant.isClose()) {
                    showStateText(holder.productStateTv, R.string.label_deals_state_close);
                } else {
                    hideStateView(holder.productStateTv);
                }
            } else {
                String sellingState = getSellingState(variantList);
                if ("CLOSED".equals(sellingState)) {

                    showStateText(holder.productStateTv, R.string.label_store_state_close);
                } else if ("SOLDOUT".equals(sellingState)) {
                    showStateText(holder.productStateTv, R.string.label_state_sold_out);
                } else
                    hideStateView(holder.productStateTv);
            }


            // The countdown only runs for a deal that is still selling. Otherwise it is cancelled,
            // so a recycled row does not keep ticking with an old end time.
            if (variantList.get(0).isDeals() && variantList.get(0).isSelling()) {
                holder.carItemCountDownTv.setVisibility(View.VISIBLE);
                holder.carItemCountDownTv.setTime(variant.getEndLongTime());
                holder.carItemProductNumTv.setVisibility(View.GONE);
                holder.carItemCountDownTv.toStart();
            } else {
                if (variantList.size() > 1) {
                    holder.carItemProductNumTv.setVisibility(View.VISIBLE);
                    // Counts the other variants. For example, a group of 3 shows 2.
                    holder.carItemProductNumTv.setText("及其他 " + (variantList.size() - 1) + " 項商品");
                } else {
                    holder.carItemProductNumTv.setVisibility(View.GONE);
                }
                holder.carItemCountDownTv.setVisibility(View.GONE);
                holder.carItemCountDownTv.toCancel();
            }
            Merchant merchant = variant.merchant;
            if (merchant != null) {
                holder.carMerchantNameTv.setText(merchant.name);
            } else {
                holder.carMerchantNameTv.setText("");
            }

        }
        return convertView;
    }

    public void setDeleteEventListener(DeleteEventListener deleteEventListener) {
        this.deleteEventListener = deleteEventListener;
    }

    public interface DeleteEventListener {
        void onDeleteClicked(List<Variant> variants);
    }

    private void hideStateView(TextView productStateTv) {
        productStateTv.setVisibility(View.GONE);
    }

    private void showStateText(TextView productStateTv, int textResId) {
        productStateTv.setVisibility(View.VISIBLE);
        productStateTv.setText(textResId);
    }

    /**
     * Sums the quantity strings across the group, so quantities "2" and "3" give a total of 5. A
     * quantity string that is not a number throws NumberFormatException, and a variant with a null
     * cartItem throws NullPointerException.
     */
    private String getTotalQuantity(List<Variant> variantList) {
        int totalInt = 0;
        for (Variant variant : variantList) {
            totalInt += Integer.parseInt(variant.cartItem.quantity);
        }
        return "共" + totalInt + "件";
    }

    /**
     * Holds one row's views. The generated binding fills them when the holder is created, and
     * getView keeps the holder in the view's tag for reuse.
     */
    public class MyViewHolder {
        @BindView(R.id.car_item_deals_icon_tv)
        View carItemDealsIconTv;
        @BindView(R.id.car_merchant_name_tv)
        TextView carMerchantNameTv;
        @BindView(R.id.car_item_num_tv)
        TextView carItemNumTv;
        @BindView(R.id.car_item_iv)
        CartItemImageView carItemIv;
        @BindView(R.id.car_item_shot_title_tv)
        TextView carItemShotTitleTv;
        @BindView(R.id.car_item_count_down_tv)
        CountDownTextView carItemCountDownTv;
        @BindView(R.id.car_item_product_num_tv)
        TextView carItemProductNumTv;

        @BindView(R.id.cart_product_state_tv)
        TextView productStateTv;

        @BindView(R.id.tv_car_item_delete)
        TextView deleteTv;

        public MyViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }
    }
}
