/*
 * Renders purchased items on the payment-success list, one row per product with its title, spec
 * line, unit and line price, quantity and image. Consecutive rows that share a parentId form a
 * group: rows with a purchase limit get a tinted background, and only a group's first row shows
 * the per-person limit banner. Divider height and bottom margin depend on whether the next row
 * continues the same group and on whether any limited row has been drawn yet. getView sets the
 * holder field, which updateDividerSpacing then reads, so both must run within the same call.
 */
package com.yahoo.hkdeals.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelsanex.core.BasicAdapter;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.Variant;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.hkdeals.utils.Utils;

import java.math.BigDecimal;
import java.util.List;

public class SucAdapter extends BasicAdapter {

    /**
     * Set at the start of each getView call and read by updateDividerSpacing, so during a call it
     * refers to the row being drawn.
     */
    private ItemHolder holder;

    /**
     * Becomes true at the first limited row drawn and is never reset, so every later plain row
     * gets group-end spacing, whatever order rows are drawn in.
     */
    private boolean hasLimitedItem = false;

    public SucAdapter(Context cxt, List<?> list) {
        super(cxt, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This new holder is kept only when a view is inflated; for a recycled view it is replaced
        // by the holder stored in the tag.
        holder = new ItemHolder();

        if (convertView == null) {
            convertView = LayoutInflater.from(cxt).inflate(R.layout.item_pay_suc, null);
            holder.goodsImage = convertView.findViewById(R.id.goods_image_iv);

            holder.titleTv = convertView.findViewById(R.id.p_title_tv);
            holder.specTv = convertView.findViewById(R.id.p_spetion_tv);
            holder.priceTv = convertView.findViewById(R.id.price_tv);
            holder.quantityTv = convertView.findViewById(R.id.number_tip_tv);
            holder.signalPriceTv = convertView.findViewById(R.id.p_signal_price_tv);
            holder.signalPriceLayout = convertView.findViewById(R.id.p_signal_price_ll);
            holder.contentWrapper = convertView.findViewById(R.id.m_content_wrapper_ll);
            holder.limitWrapper = convertView.findViewById(R.id.m_limit_wrapper_ll);
            holder.limitTv = convertView.findViewById(R.id.m_limit_tv);
            holder.shadowView = convertView.findViewById(R.id.m_shadow_v);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        BaseProduct baseProduct = (BaseProduct) list.get(position);

        holder.titleTv.setText(baseProduct.title);

        holder.signalPriceTv.setText(baseProduct.getCurrentPrice());
        // property must not be null or this call throws. Store items show their option names, and
        // other items show fullDesc.
        if (baseProduct.property.equals("STORE")) {
            if (baseProduct.optionValues != null) {
                holder.specTv.setVisibility(View.VISIBLE);
                // buildOptionText leaves a trailing space after the last option name.
                holder.specTv.setText("規格：" + buildOptionText(baseProduct));
            } else {
                holder.specTv.setVisibility(View.GONE);
            }
        } else {
            if (baseProduct.fullDesc != null) {
                holder.specTv.setVisibility(View.VISIBLE);
                holder.specTv.setText(baseProduct.fullDesc);
            } else {
                holder.specTv.setVisibility(View.GONE);
                holder.specTv.setText("");
            }
        }
        // currentPrice is parsed as a float and turned back into its shortest decimal string
        // before the BigDecimal math, so "12.5" with quantity 3 gives "$37.5". A null or
        // non-numeric price throws here.
        holder.priceTv.setText("$" + new BigDecimal(Float.toString(Float.parseFloat(baseProduct.currentPrice)))
                .multiply(BigDecimal.valueOf(baseProduct.getQuantity())).toPlainString());
        holder.quantityTv.setText("數量：" + baseProduct.getQuantity());

        String url = Utils.getImageUrl(baseProduct);
        UniversalImageLoad.getInstance().displayImage(url, holder.goodsImage);

        if (baseProduct.isLimitExist()) {
            hasLimitedItem = true;
            holder.contentWrapper.setBackgroundColor(Color.parseColor("#fff7ec"));
            // Only a group's first row shows the limit banner with the maximum purchase quantity.
            if (isGroupStart(position)) {
                holder.limitWrapper.setVisibility(View.VISIBLE);
                holder.limitTv.setText("每人限購" + baseProduct.getMaxPurchaseQuantity() + "件");
                updateDividerSpacing(position, holder.contentWrapper);
            } else {
                holder.limitWrapper.setVisibility(View.GONE);
                Lg.print("dealsdev", String.format("同类产品Pid:%s->>vId:%s", baseProduct.parentId, baseProduct.id));
                setBottomMargin(holder.contentWrapper, 0, 0, 0,
                        Utils.dip2px(convertView.getContext(), 16));
                updateDividerSpacing(position, holder.contentWrapper);
            }
        } else {
            // Once a limited row has been drawn, plain rows use a 4dp divider and a 12dp gap;
            // before that, they use a 1dp divider and no gap.
            if (hasLimitedItem) {
                setLayoutHeight(holder.shadowView, Utils.dip2px(convertView.getContext(), 4));
                setBottomMargin(holder.contentWrapper, 0, 0, 0,
                        Utils.dip2px(convertView.getContext(), 12));
            } else {
                setLayoutHeight(holder.shadowView, Utils.dip2px(convertView.getContext(), 1));
                setBottomMargin(holder.contentWrapper, 0, 0, 0,
                        Utils.dip2px(convertView.getContext(), 0));
            }
            holder.contentWrapper.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.limitWrapper.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Rows inside a group sit flush with a 1dp divider, while a group's last row gets a 4dp
     * divider and a 12dp gap below. The divider comes from the holder field and the margin goes on
     * v.
     */
    private void updateDividerSpacing(int position, View v) {
        if (isSameParentAsNext(position)) {
            setLayoutHeight(holder.shadowView, Utils.dip2px(v.getContext(), 1));
            setBottomMargin(v, 0, 0, 0, Utils.dip2px(v.getContext(), 0));
        } else {
            setLayoutHeight(holder.shadowView, Utils.dip2px(v.getContext(), 4));
            setBottomMargin(v, 0, 0, 0, Utils.dip2px(v.getContext(), 12));
        }
    }

    /**
     * Compares a row with the next one; the last row, and any row with an empty parentId on either
     * side, is never linked. Entries must be Variant instances or the cast throws.
     */
    private boolean isSameParentAsNext(int position) {
        if ((position < (list.size() - 1))) {
            String pId = ((Variant) list.get(position)).parentId;
            String nextPId = ((Variant) list.get(position + 1)).parentId;
            if (!StringUtils.isEmpty(pId) && !StringUtils.isEmpty(nextPId) && pId.equals(nextPId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Edits the view's current params object; the view must sit in a LinearLayout or the cast
     * throws.
     */
    private void setLayoutHeight(View v, int px) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        params.height = px;
    }

    /**
     * Sets only the bottom margin and reapplies the params so the change is laid out.
     */
    private void setBottomMargin(View v, int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        params.bottomMargin = bottom;
        v.setLayoutParams(params);
    }

    private String buildOptionText(BaseProduct baseProduct) {
        StringBuilder sb = new StringBuilder();
        if (baseProduct.optionValues != null) {
            for (BaseProduct.OptionValue optionValue : baseProduct.optionValues) {
                sb.append(optionValue.name);
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Position 0 always starts a group; any other row starts one unless it and the row before
     * share a non-empty parentId. For example, parentIds A, A, B give group starts at positions 0
     * and 2.
     */
    private boolean isGroupStart(int position) {
        if (position == 0) {
            return true;
        }

        Variant currentItem = (Variant) list.get(position);
        Variant preItem = (Variant) list.get(position - 1);
        if (!StringUtils.isEmpty(currentItem.parentId)
                && !StringUtils.isEmpty(preItem.parentId)
                && currentItem.parentId.equals(preItem.parentId)) {
            return false;
        } else {
            return true;
        }
    }

    private class ItemHolder {
        private ImageView goodsImage;

        private TextView titleTv;
        private TextView specTv;
        private TextView priceTv;
        private TextView quantityTv;
        private TextView signalPriceTv;
        private View signalPriceLayout;

        private View contentWrapper;
        private View limitWrapper;
        private TextView limitTv;
        private View shadowView;
    }
}
