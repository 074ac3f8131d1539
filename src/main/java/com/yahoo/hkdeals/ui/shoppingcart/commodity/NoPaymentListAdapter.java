/*
 * Fills each row of a list of variants with image, title, options, quantity, unit price and line
 * total, and offers delete and move-to-cart actions through confirmation dialogs. Rows come from
 * dataList, which setMyList refills from the given items followed by the closed items held in
 * closeList. A confirmed dialog does not change the list. It only reports the row's position to
 * the DataChangedListener, and the rows change only when setMyList or setList runs again.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicAdapter;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.ShipInfo;
import com.yahoo.hkdeals.model.response.Variant;
import com.yahoo.hkdeals.ui.deals.TreasureDetailChangeActivity;
import com.yahoo.hkdeals.ui.view.AddMinusNumberView;
import com.yahoo.hkdeals.ui.view.PriceTextView;
import com.yahoo.hkdeals.ui.view.ProductImageView;
import com.yahoo.hkdeals.ui.widget.dialog.DealsAppDialog;
import com.yahoo.hkdeals.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class NoPaymentListAdapter extends BasicAdapter {
    private DataChangedListener dataChangedListener;
    /**
     * The same list object the constructor received. setMyList clears and refills it in place
     * rather than replacing it.
     */
    private List<Variant> dataList;
    /**
     * Closed items, appended after the main items on every setMyList. The list starts empty, so
     * the constructor's addAll adds nothing.
     */
    private List<Variant> closeList = new ArrayList<Variant>();

    public NoPaymentListAdapter(Context cxt, List<Variant> list) {
        super(cxt, list);
        list.addAll(closeList);
        this.dataList = list;
    }

    /**
     * Holds only the row currently being bound. Click handlers read position and variant, never this
     * field.
     */
    private Holder holder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A new row is inflated and its Holder stored as the view tag, and a
        // reused row gets its Holder back from the tag. Every view state below must therefore be
        // set on each bind, or it carries over from the row shown before.
        if (convertView == null) {
            convertView = LayoutInflater.from(cxt).inflate(R.layout.item_canpayment_list, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Both price labels are reset to grey on every bind.
        holder.pricetv.setTextColor(Color.parseColor("#b9bdc5"));
        holder.priceTipTv.setTextColor(Color.parseColor("#b9bdc5"));
        final Variant variant = dataList.get(position);
        // Listeners are replaced on each bind so that a recycled row acts on its current position,
        // not the one it last showed.
        holder.deletetv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(cxt, position);
            }
        });
        holder.nexttimetv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoveToCartDialog(cxt, position);
            }
        });
        String imageUrl = Utils.getImageUrl(variant);
        holder.goodsimageiv.setImageData(imageUrl, variant.status, variant.isDeals());
        // Quantity is read-only here: the stepper is hidden and the plain number is shown instead.
        holder.addminusview.setVisibility(View.GONE);
        holder.number_tv.setVisibility(View.VISIBLE);
        holder.number_tv.setText(variant.quantity + "");
        // Any status other than SELLING hides the move action and all three warnings. A SELLING
        // row shows the move action and decides each warning below. status must not be null here.
        if (!variant.status.equals("SELLING")) {
            holder.nexttimetv.setVisibility(View.GONE);
            holder.errorMsg.setVisibility(View.GONE);
            holder.no_match_tv.setVisibility(View.GONE);
            holder.error_message_tv.setVisibility(View.GONE);
        } else {
            holder.nexttimetv.setVisibility(View.VISIBLE);
            // When the freight does not match, the warning lists the allowed shipping names built
            // by shippingInfoText.
            if (variant.isFreightNoMatch) {
                holder.no_match_tv.setVisibility(View.VISIBLE);
                holder.error_message_tv.setVisibility(View.VISIBLE);
                holder.error_message_tv.setText(shippingInfoText(variant));
            } else {
                holder.no_match_tv.setVisibility(View.GONE);
                holder.error_message_tv.setVisibility(View.GONE);
            }
            // Both quantities are numeric strings, and parseInt throws on anything else. With
            // availableQuantity "1" and minPurchaseQuantity "2", the row shows the remaining-stock
            // message with 1.
            if(Integer.parseInt(variant.availableQuantity) < Integer.parseInt(variant.minPurchaseQuantity)) {
                holder.errorMsg.setVisibility(View.VISIBLE);
                holder.errorMsg.setText("庫存僅剩" +variant.availableQuantity + "件");
            } else {
                holder.errorMsg.setVisibility(View.GONE);
            }
        }
        holder.ptitletv.setText(variant.title);
        // The options line appears only when optionValues is present. An empty but non-null list
        // still shows the label with nothing after it.
        if (variant.optionValues != null) {
            holder.pspetiontv.setVisibility(View.VISIBLE);
            holder.pspetiontv.setText("規格：" + optionText(variant));
        } else {
            holder.pspetiontv.setVisibility(View.GONE);
            holder.pspetiontv.setText("");
        }
        // Line total is unit price times quantity in decimal: "12.5" × 2 gives "25.0".
        holder.pricetv.setText(new BigDecimal(variant.currentPrice).multiply(BigDecimal.valueOf(variant.quantity)).toPlainString());
        // Opens the product detail with this variant's id. cxt must be an NActivity, or the cast
        // fails on click.
        holder.ptitletv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(cxt, TreasureDetailChangeActivity.class);
                intent.putExtra("product_id", ((BaseProduct)variant).id);
                ((NActivity)cxt).pushActivity(intent);
            }
        });
        // The unit price with a dollar sign, shown next to the line total set above.
        holder.priceTextView.setText("$" + variant.currentPrice);
        return convertView;
    }

    // close product
    public void setCloseDataList(List<Variant> variants) {
        // Only stores the closed items. They appear after the next setMyList or setList, so call
        // this first.
        closeList.clear();
        closeList.addAll(variants);
    }

    @Override
    public void setList(List<?> list) {
        // Unchecked cast. A list of another element type fails only when getView reads a row as
        // Variant.
        setMyList((List<com.yahoo.hkdeals.model.response.Variant>) list);
    }

    public void setListener(DataChangedListener listener) {
        this.dataChangedListener = listener;
    }

    public void setMyList(List<Variant> list) {
        // Refill order: the given items first, then the closed items, then a redraw of all rows.
        this.dataList.clear();
        this.dataList.addAll(list);
        this.dataList.addAll(closeList);
        this.notifyDataSetChanged();
    }

    /**
     * Appends each shipping name followed by 、 after a fixed prefix, then drops the last
     * character. With names A and B the result is the prefix followed by A、B.
     */
    private String shippingInfoText(Variant variant) {
        StringBuffer sb = new StringBuffer();
        sb.append("運送方式僅限");
        ArrayList<ShipInfo> shippingInfo = variant.shippingInfo;
        if (shippingInfo != null) {
            for (ShipInfo info : shippingInfo) {
                sb.append(info.name + "、");
            }
        }
        return sb.delete(sb.length() - 1, sb.length()).toString();
    }
    private String optionText(Variant variant) {
        // Each name is followed by a space, so the text keeps a trailing space. A null list gives
        // an empty string.
        StringBuffer sb = new StringBuffer();
        ArrayList<BaseProduct.OptionValue> optionValues = variant.optionValues;
        if (optionValues != null) {
            for (BaseProduct.OptionValue info : optionValues) {
                sb.append(info.name + " ");
            }
        }
        return sb.toString();
    }


    /**
     * Asks before reporting a move. Only the confirm button shows a toast and calls onRemove with
     * the position captured at bind time, and nothing is reported when no listener is set.
     */
    private void showMoveToCartDialog(Context context, final int position) {
        final DealsAppDialog dialog = new DealsAppDialog(context);
        dialog.setButtonClickListener(new DealsAppDialog.LawyerAppDialogButtonOnClickListener() {
            @Override
            public void onButton1Click(View v) {
                dialog.dismiss();
            }

            @Override
            public void onButton2Click(View v) {
                dialog.dismiss();
                ((NActivity)cxt).toast("成功");
                if (dataChangedListener != null) {
                    dataChangedListener.onRemove(position);
                }
            }
        });
        dialog.show();
        dialog.setButtonText("取消", "確認");
        dialog.setDialogTitle("將商品移入購物車?");
        // The description is read from dataList when the dialog opens, using that same bound
        // position.
        dialog.setDialogDescri(dataList.get(position).title);
    }

    /**
     * Same flow as the move dialog, but confirm calls delete instead of onRemove. The product is
     * read before the dialog is built.
     */
    private void showDeleteDialog(Context context, final int position) {
        BaseProduct product = dataList.get(position);
        final DealsAppDialog dialog = new DealsAppDialog(context);
        dialog.setButtonClickListener(new DealsAppDialog.LawyerAppDialogButtonOnClickListener() {
            @Override
            public void onButton1Click(View v) {
                dialog.dismiss();
            }

            @Override
            public void onButton2Click(View v) {
                dialog.dismiss();
                ((NActivity)cxt).toast("删除成功");
                if (dataChangedListener != null) {
                    dataChangedListener.delete(position);
                }
            }
        });
        dialog.show();
        dialog.setButtonText("取消", "確認");
        dialog.setDialogTitle("將商品刪除？");
        dialog.setDialogDescri(product.title);
    }

    class Holder {

        @BindView(R.id.goods_image_iv)
        ProductImageView goodsimageiv;

        @BindView(R.id.p_title_tv)
        TextView ptitletv;

        @BindView(R.id.p_spetion_tv)
        TextView pspetiontv;

        @BindView(R.id.addminusview)
        AddMinusNumberView addminusview;

        @BindView(R.id.number_tv)
        TextView number_tv;

        @BindView(R.id.nexttime_tv)
        TextView nexttimetv;

        @BindView(R.id.delete_tv)
        TextView deletetv;

        @BindView(R.id.price_tv)
        TextView pricetv;

        @BindView(R.id.price_tv_tip)
        TextView priceTipTv;

        @BindView(R.id.no_match_tv)
        TextView no_match_tv;

        @BindView(R.id.error_message_tv)
        TextView error_message_tv;

        @BindView(R.id.list_error_msg_tv)
        TextView errorMsg;

        @BindView(R.id.p_signal_price_tv)
        PriceTextView priceTextView;

        /**
         * ButterKnife fills the annotated fields from convertView through the matching view
         * binding class.
         */
        public Holder(View convertView) {
            ButterKnife.bind(this, convertView);
        }

    }

}
