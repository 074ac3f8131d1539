/*
 * Shows a customer's order history as a list. Each order becomes one row with a shop name, date
 * text and a status label, and each item of that order is inflated as a nested goods row inside
 * it. getView reuses row views through the Viewholder stored as the view tag, while addItemViews
 * clears and rebuilds the nested rows on every call. Taps on an item's coupon-info view go to the
 * registered CouponInfoListener with the row position.
 */
package com.yahoo.hkdeals.ui.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicAdapter;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.model.response.OrdersHistoryResponse;
import com.yahoo.hkdeals.utils.TimerUtils;

import java.util.List;

public class PRAdapter extends BasicAdapter {
    /**
     * Item being filled in addItemViews; it is reassigned on each loop pass, so it ends up holding
     * the last item of the last order drawn.
     */
    private OrdersHistoryResponse.OrdersBean.ItemsBean currentItem;
    /**
     * Optional; while it is null, coupon-info taps do nothing.
     */
    private CouponInfoListener couponInfoListener;

    public PRAdapter(Context context, List<OrdersHistoryResponse.OrdersBean> list) {
        super(context, list);
    }

    /**
     * Can be set at any time, because the click handler reads this field when tapped, not when the
     * row is built.
     */
    public void setOnCouponInfoListener(CouponInfoListener listener) {
        couponInfoListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder holder = null;
        // A null convertView means no recycled row, so a new one is inflated and its holder is
        // kept as the tag; otherwise the tag returns the already bound fields without new lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_buy_record, null);
            holder = new Viewholder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Viewholder) convertView.getTag();
        }


        // The list holds OrdersBean elements, as the constructor's type requires; any other
        // element type would fail this cast.
        OrdersHistoryResponse.OrdersBean ordersBean = (OrdersHistoryResponse.OrdersBean) list.get(position);
        holder.shopname.setText(ordersBean.name);

        // Redeemed orders show the last redemption date; every other status shows the redeem
        // period start and end, each formatted dd/MM/yyyy, e.g. a VALID order gets the label,
        // start, " - ", end.
        if("REDEEMED".equals(ordersBean.couponStatus)){
            holder.buytime.setText("使用日期："+ TimerUtils.utc2Local(ordersBean.lastCouponRedeemedDate,"dd/MM/yyyy"));
        }else{
            holder.buytime.setText("有效日期："+ TimerUtils.utc2Local(ordersBean.couponRedeemPeriodStartDate,"dd/MM/yyyy")+" - "+ TimerUtils.utc2Local(ordersBean.couponRedeemPeriodEndDate,"dd/MM/yyyy"));
        }

        // A refund in progress, matched on the order status without regard to case, overrides any
        // coupon status label.
        if (ordersBean != null && "REFUND_PROCESSING".equalsIgnoreCase(ordersBean.status)) {
            holder.ispay.setText("退款處理中");
        } else {
            // With a null couponStatus, ispay is not set, so a recycled row keeps its earlier
            // text.
            if (ordersBean.couponStatus != null) {
                switch (ordersBean.couponStatus) {
                    case "VALID":
                        holder.ispay.setText("有效");
                        break;
                    case "REDEEMED":
                        holder.ispay.setText("已使用");
                        break;
                    case "EXPIRED":
                        holder.ispay.setText("已過期");
                        break;
                    case "PARTIAL_REFUNDED":
                        holder.ispay.setText("部分退款");
                        break;
                    case "PENDING":
                        holder.ispay.setText("等待成團");
                        break;
                    case "FAILED":
                        holder.ispay.setText("未能成團");
                        break;
                    case "REFUNDED":
                        holder.ispay.setText("已退款");
                        break;
                    // Statuses not listed above are shown as the raw status string.
                    default:
                        holder.ispay.setText(ordersBean.couponStatus);
                        break;
                }
            }
        }

        // position is passed down so coupon-info clicks can report which order row they came from.
        addItemViews(holder.commoditymsglayout, ordersBean, position);

        return convertView;
    }

    private void addItemViews(LinearLayout linearLayout, OrdersHistoryResponse.OrdersBean orders, int position) {
        // Needed because a recycled row still holds the item views of the order it showed before;
        // without it, items would pile up.
        linearLayout.removeAllViews();
        int count = orders.items.size();
        for (int i = 0; i < count; i++) {
            currentItem = orders.items.get(i);
            // Each item gets a freshly inflated view; nested rows are not recycled.
            View view = mInflater.inflate(R.layout.item_goods, null);
            itemholder itemholder = new itemholder(view);
            itemholder.title.setText(currentItem.title);
            // price shows the order's paymentAmount, so every item of one order shows the same
            // value.
            itemholder.price.setText(orders.paymentAmount);

            if (currentItem.isPaperless) {
                itemholder.pagerless.setVisibility(View.VISIBLE);
            } else {
                itemholder.pagerless.setVisibility(View.GONE);
            }


            itemholder.convertcounts.setVisibility(View.VISIBLE);
            // The unredeemed count shows only when the quantity is present and the status is
            // VALID, PARTIAL_REFUNDED or EXPIRED; e.g. quantity 2 with VALID gives "2" plus the
            // label, and any other case hides the view.
            if (orders.couponUnredeemedQuantity != null) {
                if (("VALID".equals(orders.couponStatus)) | ("PARTIAL_REFUNDED".equals(orders.couponStatus)) | ("EXPIRED".equals(orders.couponStatus))) {

                    itemholder.convertcounts.setText(orders.couponUnredeemedQuantity+"張未兌換");
                    itemholder.convertcounts.setVisibility(View.VISIBLE);
                } else {
                    itemholder.convertcounts.setVisibility(View.GONE);
                }
            } else {
                itemholder.convertcounts.setVisibility(View.GONE);
            }

            // Reveals the dotted line and coupon-info view for these four statuses; other statuses
            // leave both as the item_goods layout inflates them.
            if (("REDEEMED".equals(orders.couponStatus)) | ("EXPIRED".equals(orders.couponStatus)) | ("PARTIAL_REFUNDED".equals(orders.couponStatus)) | ("VALID".equals(orders.couponStatus))) {
                itemholder.dottedline.setVisibility(View.VISIBLE);
                itemholder.couponinfo.setVisibility(View.VISIBLE);
            }



            // Every item of one order reports the same position and flag 1, so the listener learns
            // which order was tapped but not which item.
            itemholder.couponinfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (couponInfoListener != null) {
                        couponInfoListener.onClick(v, position, 1);
                    }
                }
            });

            String imageUrl = currentItem.image;
            // Items without an image URL keep whatever the layout shows.
            if (imageUrl != null) {
                UniversalImageLoad.getInstance().displayImage(imageUrl, itemholder.image);
            }

            linearLayout.addView(view);
        }
    }

    /**
     * Receives coupon-info taps: v is the tapped view, pos the order row position, and flag is
     * always 1 from this adapter.
     */
    public interface CouponInfoListener {
        void onClick(View v, int pos, int flag);
    }

    class Viewholder {
        @BindView(R.id.shop_name_id)
        TextView shopname;
        @BindView(R.id.buy_time_id)
        TextView buytime;
        @BindView(R.id.ispay_id)
        TextView ispay;
        @BindView(R.id.buy_message_layout)
        LinearLayout commoditymsglayout;
        @BindView(R.id.effective_date_id)
        TextView effectivedate;

        public Viewholder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * One holder per goods row, built fresh for each item in addItemViews and not kept as a tag.
     */
    class itemholder {
        @BindView(R.id.goods_image_iv)
        ImageView image;
        @BindView(R.id.p_title_tv)
        TextView title;
        @BindView(R.id.price_tv)
        TextView price;
        @BindView(R.id.coupon_info_id)
        TextView couponinfo;
        @BindView(R.id.bottom_message_layout)
        RelativeLayout bottommsglayout;
        @BindView(R.id.pager_less_id)
        TextView pagerless;
        @BindView(R.id.dotted_line)
        View dottedline;
        @BindView(R.id.convert_counts)
        TextView convertcounts;

        public itemholder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
