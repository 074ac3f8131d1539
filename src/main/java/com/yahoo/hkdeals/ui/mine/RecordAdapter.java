/*
 * Lists a user's purchase orders. For each order row it shows the shop name, the purchase date and
 * a payment-status label, then rebuilds one child view per goods item inside the row. Rows are
 * recycled through the convertView tag. Child item views are inflated fresh on every getView call.
 * Clicks on a failed-payment badge or a coupon-info label go to two optional listeners, with the
 * row position and a type code.
 */
package com.yahoo.hkdeals.ui.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicAdapter;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.model.response.OrdersHistoryResponse;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.QRCodeUtils;
import com.yahoo.hkdeals.utils.TimerUtils;

import java.util.List;

/**
 * 功能描述：购买记录的adpater
 **/
public class RecordAdapter extends BasicAdapter {

    /**
     * Both listeners are optional. Click handlers check for null at click time, so setting them
     * after rows are shown still takes effect.
     */
    private PayFailClickListener payFailClickListener;
    private CouponInfoListener couponInfoListener;

    public RecordAdapter(Context mContext, List<OrdersHistoryResponse.OrdersBean> ordersBeans) {
        super(mContext, ordersBeans);
    }

    /**
     * type is 1 for a DEALS order and 2 otherwise.
     */
    public interface PayFailClickListener {
        void onClick(View view, int layoutposition, int type);
    }

    public interface CouponInfoListener {
        void onClick(View view, int layoutposition, int type);
    }

    /**
     * Holds only the holder of the row bound most recently, because each getView call overwrites
     * it.
     */
    private Viewholder viewHolder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated without a parent. Its holder is stored as the tag, so a
            // recycled row can get its holder back instead of looking up the views again.
            convertView = mInflater.inflate(R.layout.item_buy_record, null);
            viewHolder = new Viewholder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Viewholder) convertView.getTag();
        }

        // list and mInflater are inherited from BasicAdapter. The list must hold OrdersBean
        // elements, or this cast fails.
        final OrdersHistoryResponse.OrdersBean orderStatusResponse = (OrdersHistoryResponse.OrdersBean) list.get(position);
        viewHolder.shopname.setText(orderStatusResponse.name);
        viewHolder.buytime.setText("購買日期：" + QRCodeUtils.DateFormat(orderStatusResponse.createdDate));
        // Any status not listed here leaves ispay untouched, so a recycled row keeps the label
        // from the order it last showed.
        switch (orderStatusResponse.status) {
            case "OK"://已付款
                // A paid order shows the shipped label only when it has items and the first item
                // has a shipped date. Otherwise it shows the paid label.
                if (CollectionUtils.isNotEmpty(orderStatusResponse.items) && orderStatusResponse.items.get(0).shippedDate != null)
                    viewHolder.ispay.setText("已出貨");
                else
                    viewHolder.ispay.setText("已付款");
                break;
            case "PENDING":
                viewHolder.ispay.setText("付款處理中");
                break;
            case "FAILED":
                viewHolder.ispay.setText("付款失敗");
                break;

            case "REFUNDED":
                viewHolder.ispay.setText("已退款");
                break;

            case "REFUND_PROCESSING":
                viewHolder.ispay.setText("退款處理中");
                break;

            case "PARTIAL_REFUNDED":
                viewHolder.ispay.setText("部分退款");
                break;

        }

        addCommodityItems(viewHolder.commoditymsglayout, orderStatusResponse, position);
        return convertView;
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

        public Viewholder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    class itemholder {
        @BindView(R.id.goods_image_iv)
        ImageView image;
        @BindView(R.id.p_title_tv)
        TextView title;
        @BindView(R.id.price_tv)
        TextView price;
        @BindView(R.id.pager_less_id)
        TextView pagerless;
        @BindView(R.id.order_price)
        TextView orderprice;
        @BindView(R.id.dotted_line)
        View dottedline;
        @BindView(R.id.tag_iv)
        TextView tagiv;
        @BindView(R.id.coupon_failed_id)
        TextView couponfailed;
        @BindView(R.id.coupon_info_id)
        TextView couponinfo;

        public itemholder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public void setOnCouponInfoListener(CouponInfoListener listener) {
        this.couponInfoListener = listener;
    }

    public void setOnPayFailClickListener(PayFailClickListener listener) {
        this.payFailClickListener = listener;
    }

    private void addCommodityItems(LinearLayout linearLayout, final OrdersHistoryResponse.OrdersBean orderitem, final int position) {
        // The row's layout is reused with the recycled row, so old goods views must be removed
        // first, or items from the previous order would pile up.
        linearLayout.removeAllViews();
        // items must not be null. An empty list adds no child views.
        int count = orderitem.items.size();
        for (int i = 0; i < count; i++) {
            final OrdersHistoryResponse.OrdersBean.ItemsBean ordersBean = orderitem.items.get(i);
            View dynitem = mInflater.inflate(R.layout.item_goods, null);
            itemholder dynitemholder = new itemholder(dynitem);
            dynitem.setTag(i);
            dynitemholder.title.setText(ordersBean.title);

            // Only the last item shows the price, and it holds the whole order's paymentAmount.
            // With three items, only i == 2 shows it.
            if (i == count - 1) {
                dynitemholder.orderprice.setVisibility(View.VISIBLE);
                dynitemholder.price.setVisibility(View.VISIBLE);
                dynitemholder.price.setText(orderitem.paymentAmount);
            } else {
                dynitemholder.orderprice.setVisibility(View.GONE);
                dynitemholder.price.setVisibility(View.GONE);
            }
            boolean ispending = orderitem.status.equals("PENDING");
            boolean isfailed = orderitem.status.equals("FAILED");
            if (ordersBean.isPaperless)
                dynitemholder.pagerless.setVisibility(View.VISIBLE);
            else dynitemholder.pagerless.setVisibility(View.GONE);
            if (ordersBean.image != null)
                UniversalImageLoad.getInstance().displayImage(ordersBean.image, dynitemholder.image);

            // For a failed payment, the badge click reports position and type 1 or 2. The badge is
            // shown on every item of a DEALS order, but only on the last item of any other order.
            if (orderitem.status.equals("FAILED")) {
                dynitemholder.couponfailed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (payFailClickListener != null) {
                            payFailClickListener.onClick(v, position, orderitem.isDeals() ? 1 : 2);
                        }
                    }
                });
                if (orderitem.property.equals("DEALS"))//团购优惠券的status
                    dynitemholder.couponfailed.setVisibility(View.VISIBLE);
                else if (i == count - 1) {
                    dynitemholder.couponfailed.setVisibility(View.VISIBLE);
                }
            } else {
                // For non-failed DEALS orders, coupon info is hidden when the coupon is pending or
                // the order is refunded or pending. The non-short-circuit | evaluates all three
                // checks, so couponStatus must be non-null.
                if (orderitem.property.equals("DEALS"))
                    if (orderitem.couponStatus.equals("PENDING")
                            | orderitem.status.equals("REFUNDED")
                            | orderitem.status.equals("PENDING"))
                        dynitemholder.couponinfo.setVisibility(View.GONE);
                    else
                        dynitemholder.couponinfo.setVisibility(View.VISIBLE);
            }

            // Only OK orders get a coupon-info click handler, and it always reports type 1.
            if (orderitem.status.equals("OK")) {
                dynitemholder.couponinfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (couponInfoListener != null) {
                            couponInfoListener.onClick(v, position, 1);
                        }
                    }
                });
            }
            if (orderitem.property.equals("DEALS")) {
                // Every item uses the first item's redeem end date. Replacing the T separator with
                // a space makes the value match the pattern parsed below.
                String redeemEndDate = orderitem.items.get(0).redeemEndDate.replace("T", " ");
                //距兑换截止时间不足24小时才显示标志
                if (!(TimerUtils.format(redeemEndDate, "yyyy-MM-dd HH:mm:ss") - System.currentTimeMillis() / 1000 < 24 * 60 * 60)) {
                    // The comparison treats the parsed value as epoch seconds. With 3600 seconds
                    // left, or a date already past (a negative value), the tag shows; with 90000
                    // seconds left, it is hidden.
                    dynitemholder.tagiv.setVisibility(View.GONE);
                } else dynitemholder.tagiv.setVisibility(View.VISIBLE);
            }
            linearLayout.addView(dynitem);
        }
    }
}
