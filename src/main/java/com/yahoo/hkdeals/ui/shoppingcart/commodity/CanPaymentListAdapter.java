/*
 * Binds a shopping-cart list of Variant rows that can be paid now. getView fills each row with its
 * title, option text, quantity stepper limits, error text and row total, plus click handlers that
 * open product detail or show delete and move-to-next-buy dialogs. A confirmed dialog reports the
 * row's position through DataChangedModifyListener. setList sorts the list in place with
 * ParentIdSort before handing it to BasicAdapter. The purchase-limit header and card spacing then
 * depend on whether neighbouring rows share a non-empty parentId. Quantity changes are written
 * into the Variant itself and then passed to ItemQuantityChangedListener.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cn.pelsanex.core.BasicAdapter;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.Variant;
import com.yahoo.hkdeals.ui.deals.TreasureDetailChangeActivity;
import com.yahoo.hkdeals.ui.view.AddMinusNumberView;
import com.yahoo.hkdeals.ui.view.PriceTextView;
import com.yahoo.hkdeals.ui.view.ProductImageView;
import com.yahoo.hkdeals.ui.widget.dialog.DealsAppDialog;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.hkdeals.utils.Utils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

public class CanPaymentListAdapter extends BasicAdapter {

    /**
     * Receives delete and onRemove only after the user confirms the matching dialog; while it is
     * null, confirming just closes the dialog.
     */
    private DataChangedModifyListener dataChangedListener;
    private ItemQuantityChangedListener quantityListener;
    /**
     * Shared by every getView call and pointed at whichever row was bound last, so callbacks must
     * capture their own holder instead of reading this field later.
     */
    private ViewHolder viewHolder;
    /**
     * -1 means no row; getView focuses the stepper's number field only on the row whose position
     * equals this value.
     */
    private int focusPosition = -1;

    public CanPaymentListAdapter(Context context, List<?> list) {
        super(context, list);
    }

    /**
     * After this, the next binding of every row sets its number field unfocused.
     */
    public void clearEditTextFocus() {
        focusPosition = -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new view is inflated only when there is none to recycle; its looked-up children are
        // cached in a holder stored as the view's tag, and recycled views reuse that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(cxt).inflate(R.layout.item_canpayment_list, null);
            viewHolder.productImage = convertView.findViewById(R.id.goods_image_iv);
            viewHolder.titleTv = convertView.findViewById(R.id.p_title_tv);
            viewHolder.specTv = convertView.findViewById(R.id.p_spetion_tv);
            viewHolder.addMinusView = convertView.findViewById(R.id.addminusview);
            viewHolder.addMinusView.setToastEnable(false);
            viewHolder.errorMsgTv = convertView.findViewById(R.id.list_error_msg_tv);
            viewHolder.nextTimeTv = convertView.findViewById(R.id.nexttime_tv);
            viewHolder.deleteTv = convertView.findViewById(R.id.delete_tv);
            viewHolder.priceTv = convertView.findViewById(R.id.price_tv);
            viewHolder.signalPriceTv = convertView.findViewById(R.id.p_signal_price_tv);
            viewHolder.bgLayout = convertView.findViewById(R.id.p_bg_rl);
            viewHolder.limitLayout = convertView.findViewById(R.id.m_limit_ll);
            viewHolder.limitWrapper = convertView.findViewById(R.id.m_limit_wrapper_ll);
            viewHolder.limitTv = convertView.findViewById(R.id.m_limit_tv);
            viewHolder.canPayCard = convertView.findViewById(R.id.m_can_pay_cv);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every list item must be a Variant; any other type throws ClassCastException here.
        final Variant variant = (Variant) list.get(position);

        viewHolder.titleTv.setText(variant.title);

        // Option names are joined with a trailing space, so names "Red" and "L" show as "Red L ".
        if (variant.optionValues != null) {
            viewHolder.specTv.setVisibility(View.VISIBLE);
            viewHolder.specTv.setText("規格：" + buildOptionText(variant));
        } else {
            viewHolder.specTv.setVisibility(View.GONE);
            // The text is cleared because a recycled view still carries the previous row's
            // specification.
            viewHolder.specTv.setText("");
        }

        // All stepper limits and the quantity are set on every bind, because a recycled stepper
        // still holds another row's values.
        viewHolder.addMinusView.setMaxPurchaseNumber(variant.getMaxPurchaseQuantity());
        viewHolder.addMinusView.setMinPurchaseNumber(variant.minPurchaseQuantity);
        viewHolder.addMinusView.setMaxNumber(variant.availableQuantity);
        viewHolder.addMinusView.setStepPurchaseQuantity(variant.stepPurchaseQuantity);
        viewHolder.addMinusView.setQuantity(variant.getQuantity());
        Lg.print("webber","购买数:" + variant.getQuantity());
        // The listener is replaced on each bind, so only the variant now shown in this row
        // receives preErrorMsg.
        viewHolder.addMinusView.setAfterTextChangeListener(new AddMinusNumberView.OnAfterTextChangeListener() {
            @Override
            public void afterTextChange(String errorMsg) {
                variant.preErrorMsg = errorMsg;
            }
        });


        // The error text is shown or hidden on every bind so that a recycled row never keeps
        // another row's message.
        String errorMsg = variant.getErrorMsg();
        if (!StringUtils.isEmpty(errorMsg)) {
            viewHolder.errorMsgTv.setVisibility(View.VISIBLE);
            viewHolder.errorMsgTv.setText(errorMsg);
        } else {
            viewHolder.errorMsgTv.setVisibility(View.GONE);
        }

        // currentPrice must parse as a decimal number, or this throws. A quantity of 2 at "20"
        // shows "$40", and the row total keeps the scale of the price.
        BigDecimal price = new BigDecimal(variant.currentPrice.trim());
        viewHolder.priceTv.setText("$" + price.multiply(BigDecimal.valueOf(variant.getQuantity())).toPlainString());

        String url = Utils.getImageUrl(variant);
        viewHolder.productImage.setImageData(url, variant.status, variant.isDeals());

        // holder of this row, so the listener updates this row's error text
        final ViewHolder rowHolder = viewHolder;
        // Captures the position and variant from this bind. A change writes the quantity into the
        // variant, refreshes this row's error text through rowHolder, notifies quantityListener
        // and then clears the focus position.
        viewHolder.addMinusView.setQuantityChangeListener(new AddMinusNumberView.OnNumberChangeListener() {
            @Override
            public void numberChange(int num) {
                variant.setQuantity(num);

                String err = variant.getErrorMsg();
                if (!StringUtils.isEmpty(err)) {
                    rowHolder.errorMsgTv.setVisibility(View.VISIBLE);
                    rowHolder.errorMsgTv.setText(err);
                } else {
                    rowHolder.errorMsgTv.setVisibility(View.GONE);
                }

                if (quantityListener != null) {
                    quantityListener.onQuantityChanged(position, variant);
                }

                clearEditTextFocus();

            }
        });

        viewHolder.addMinusView.setAddBtnClickListener(new AddMinusNumberView.OnAddMinusBtnClickListener() {
            @Override
            public void addBtnClick() {
                // Both buttons log the same event name and differ only in link_name: add_amount or
                // reduce_amount.
                I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445241L)
                        .setEventName("storepaylist_info_click").setParam("link_name", "add_amount").build());
            }

            @Override
            public void minusBtnClick() {
                I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445241L)
                        .setEventName("storepaylist_info_click").setParam("link_name", "reduce_amount").build());
            }
        });

        viewHolder.addMinusView.setEnableEventBusOnFocusEvent(true);

        viewHolder.titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(cxt, TreasureDetailChangeActivity.class);
                // The variant is read through BaseProduct for its id. cxt must be an NActivity or
                // the cast throws.
                intent.putExtra("product_id", ((BaseProduct)variant).id);
                NActivity nActivity = (NActivity) cxt;
                nActivity.pushActivity(intent);

            }
        });

        viewHolder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(cxt, TreasureDetailChangeActivity.class);
                intent.putExtra("product_id", ((BaseProduct)variant).id);
                NActivity nActivity = (NActivity) cxt;
                nActivity.pushActivity(intent);
            }
        });

        viewHolder.deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second index is always 0 here and is passed unchanged to the listener.
                showDeleteDialog(cxt, position, 0, variant.title);

            }
        });

        viewHolder.nextTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoveToNextBuyDialog(cxt, position, 0, variant.title);
            }
        });

        // The unit price uses currentPrice exactly as received, not trimmed, unlike the row total
        // above.
        viewHolder.signalPriceTv.setText("$" + variant.currentPrice);

        // Worked case with three limited rows whose parentIds are A, A, B. Row 0 starts a group
        // and gets the header; its next row shares A, so its margin is 0. Row 1 gets no header;
        // its next row differs, so its margin is 16dp. Row 2 starts a new group and is last, so it
        // gets a header and 16dp. Cards of one group touch, and groups are separated by 16dp.
        if (variant.isLimitExist()) {
            viewHolder.limitWrapper.setVisibility(View.VISIBLE);
            // Both the wrapper and the row background are tinted for limited rows; the branch
            // below sets them back to white because views are recycled.
            viewHolder.limitWrapper.setBackgroundColor(Color.parseColor("#fff7ec"));
            viewHolder.bgLayout.setBackgroundColor(Color.parseColor("#fff7ec"));
            if (isParentGroupStart(position)) {
                Lg.print("webber", "當前限購商品的PID:" + variant.parentId);
                viewHolder.limitLayout.setVisibility(View.VISIBLE);
                viewHolder.limitTv.setText("每人限購" + variant.getMaxPurchaseQuantity() + "件");

                if (hasSameParentAsNext(position)) {
                    setCardBottomMargin(viewHolder.canPayCard, 0, 0, 0, 0);
                } else {
                    setCardBottomMargin(viewHolder.canPayCard, 0, 0, 0, Utils.dip2px(parent.getContext(), 16));
                }
            } else {
                Lg.print("webber", String.format("同类产品Pid:%s->>vId:%s", variant.parentId, variant.id));
                viewHolder.limitLayout.setVisibility(View.GONE);
                setCardBottomMargin(viewHolder.canPayCard, 0, 0, 0, Utils.dip2px(parent.getContext(), 16));

                if (hasSameParentAsNext(position)) {
                    setCardBottomMargin(viewHolder.canPayCard, 0, 0, 0, 0);
                } else {
                    setCardBottomMargin(viewHolder.canPayCard, 0, 0, 0, Utils.dip2px(parent.getContext(), 16));
                }
            }
        } else {
            // Unlimited rows always stand alone, with a 16dp gap and no limit wrapper.
            setCardBottomMargin(viewHolder.canPayCard, 0, 0, 0, Utils.dip2px(parent.getContext(), 16));
            viewHolder.limitWrapper.setBackgroundColor(Color.parseColor("#ffffff"));
            viewHolder.bgLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            viewHolder.limitWrapper.setVisibility(View.GONE);
        }

        // The same check runs on every bind, so a recycled row drops focus it had at another
        // position.
        if (focusPosition == position) {
            viewHolder.addMinusView.setNumberDisEtFocused(true);
        } else {
            viewHolder.addMinusView.setNumberDisEtFocused(false);
        }

        return convertView;
    }

    public void setListView(ListView listView) {
    }

    @Override
    public void setList(List<?> list) {

        // Sorting mutates the caller's list, so positions later sent to listeners refer to the
        // sorted order.
        sortByParentId(list);
        super.setList(list);
    }

    public void setListener(DataChangedModifyListener listener) {
        dataChangedListener = listener;
    }

    public void setQuantityListener(ItemQuantityChangedListener listener) {
        quantityListener = listener;
    }

    /**
     * Collections.sort is stable, so rows that the comparator ranks equal keep their incoming
     * order.
     */
    private void sortByParentId(List<?> list) {
        Collections.sort(list, new ParentIdSort());
    }

    /**
     * True only when a next row exists and both parentIds are non-empty and equal; the last row
     * and rows with an empty parentId never join the next card.
     */
    private boolean hasSameParentAsNext(int preIndex) {
        if (preIndex < list.size() - 1) {
            String parentId1 = ((Variant) list.get(preIndex)).parentId;
            String parentId2 = ((Variant) list.get(preIndex + 1)).parentId;
            if (!StringUtils.isEmpty(parentId1) && !StringUtils.isEmpty(parentId2)) {
                return parentId1.equals(parentId2);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 是否拥有限购的一组限购标签菜单
     */
    private boolean isParentGroupStart(int position) {
        // Row 0 always starts a group. Any other row starts one when either it or the previous row
        // has an empty parentId, or when the two differ.
        if (position == 0) {
            return true;
        } else {
            Variant current = (Variant) list.get(position);
            Variant previous = (Variant) list.get(position - 1);

            if (StringUtils.isEmpty(current.parentId) || StringUtils.isEmpty(previous.parentId) || !current.parentId.equals(previous.parentId)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Caches one row's child views so a recycled view is not searched again.
     */
    private class ViewHolder {
        private ProductImageView productImage;
        private TextView titleTv;
        private TextView specTv;
        private AddMinusNumberView addMinusView;
        private TextView errorMsgTv;
        private TextView nextTimeTv;
        private TextView deleteTv;
        private TextView priceTv;
        private PriceTextView signalPriceTv;
        private View bgLayout;
        private View limitLayout;
        private View limitWrapper;
        private TextView limitTv;
        private CardView canPayCard;
    }

    /**
     * Notified after a row's quantity has already been written into the Variant, with the row's
     * position at bind time.
     */
    public interface ItemQuantityChangedListener {
        void onQuantityChanged(int position, Variant var);
    }

    /**
     * Only the bottom margin changes. The card's layout params must be LinearLayout.LayoutParams
     * or the cast throws; setLayoutParams makes the new margin take effect.
     */
    private void setCardBottomMargin(CardView canPayCard, int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) canPayCard.getLayoutParams();
        layoutParams.bottomMargin = bottom;
        canPayCard.setLayoutParams(layoutParams);
    }

    /**
     * Button 1 only dismisses the dialog. Button 2 dismisses it and reports onRemove with both
     * indices.
     */
    private void showMoveToNextBuyDialog(Context context, final int position, final int pos, String productName) {
        final DealsAppDialog dialog = new DealsAppDialog(context);
        dialog.setButtonClickListener(new DealsAppDialog.LawyerAppDialogButtonOnClickListener() {

            @Override
            public void onButton1Click(View v) {
                dialog.dismiss();
            }

            @Override
            public void onButton2Click(View v) {
                dialog.dismiss();
                if (dataChangedListener != null) {
                    dataChangedListener.onRemove(position, pos);
                }
            }
        });

        dialog.show();
        dialog.setButtonText("取消", "確認");
        dialog.setDialogTitle("將商品移入下次買?");
        dialog.setDialogDescri(productName);
    }

    /**
     * A null optionValues gives an empty string.
     */
    private String buildOptionText(Variant var) {

        StringBuilder sb = new StringBuilder();
        if (var.optionValues != null) {
            for (BaseProduct.OptionValue optionValue : var.optionValues) {
                sb.append(optionValue.name).append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Same flow as the move dialog, but a confirm reports delete instead of onRemove.
     */
    private void showDeleteDialog(Context context, final int position, final int pos, String productName) {
        final DealsAppDialog dialog = new DealsAppDialog(context);
        dialog.setButtonClickListener(new DealsAppDialog.LawyerAppDialogButtonOnClickListener() {

            @Override
            public void onButton1Click(View v) {
                dialog.dismiss();
            }

            @Override
            public void onButton2Click(View v) {
                dialog.dismiss();
                if (dataChangedListener != null) {
                    dataChangedListener.delete(position, pos);
                }
            }
        });

        dialog.show();
        dialog.setButtonText("取消", "確認");
        dialog.setDialogTitle("將商品\u5220除？");
        dialog.setDialogDescri(productName);
    }
}
