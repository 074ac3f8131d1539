/*
 * Renders deal variants as selectable rows showing title, current price, struck-through market
 * price, discount and deal status, and tracks which row is selected. Selection is kept in
 * currentSelect, a position or -1 for none, and in selectId, a variant id. getView treats a row as
 * selected when either matches and then pins currentSelect to that row. It also stores the row's
 * views in the holder field, which styleCurrentItem and styleSelectedItem restyle, so those must
 * only run after getView has set it. setCurrentSelect restyles two rows in place through listView,
 * while setCurrentSelectPos rebinds every row.
 */
package com.yahoo.hkdeals.ui.deals.comp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelsanex.core.BasicAdapter;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.ProductResponse;
import com.yahoo.hkdeals.model.response.Variant;
import com.yahoo.hkdeals.ui.view.LinearListView;
import com.yahoo.hkdeals.utils.StringUtils;

import java.util.List;

public class PreferentialListAdapter extends BasicAdapter {

    /**
     * Views of the row most recently bound by getView, shared with the styling helpers that take
     * no holder argument.
     */
    private ViewHolder holder;
    /**
     * Selected position, or -1 for none, in which case getCurrentSelected returns null.
     */
    private int currentSelect = -1;
    private String selectId;

    private int whiteColor = Color.parseColor("#ffffff");
    private int greyColor = Color.parseColor("#b9bdc5");
    private int darkColor = Color.parseColor("#464e56");
    private int redColor = Color.parseColor("#fa1229");
    private int yellowColor = Color.parseColor("#ffff00");
    private int lightOrangeColor = Color.parseColor("#ffc181");
    private int orangeColor = Color.parseColor("#ff8b12");

    /**
     * Row backgrounds for the normal, selected and sold-out looks.
     */
    private int normalBackground = R.drawable.preferential_select_shap;
    private int selectedBackground = R.drawable.preferential_select_shap_select;
    private int soldOutBackground = R.drawable.preferential_select_shap_nogood;

    private LinearListView listView;

    public PreferentialListAdapter(Context context, List<?> list) {
        super(context, list);
    }

    public Variant getCurrentSelected() {
        if (currentSelect != -1) {
            return (Variant) list.get(currentSelect);
        } else return null;
    }

    /**
     * 獲取item的前端view
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder is made even when convertView is reused, and the tag then replaces it;
        // either way the field points at this row's views before any styling runs.
        holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(cxt).inflate(R.layout.item_prefential_select, null);
            holder.background = convertView.findViewById(R.id.p_bg_rl);
            holder.titleTv = convertView.findViewById(R.id.p_neirong_tv);
            holder.newPriceTv = convertView.findViewById(R.id.p_new_money);
            holder.oldPriceTv = convertView.findViewById(R.id.p_old_money);
            holder.discountTv = convertView.findViewById(R.id.p_zhekou);
            holder.stateTv = convertView.findViewById(R.id.p_type_tv);
            holder.oldPriceBiasTv = convertView.findViewById(R.id.p_old_money_bias);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are cast to ProductResponse.VariantsBean, so the list must hold only that type.
        ProductResponse.VariantsBean variantsBean = (ProductResponse.VariantsBean) list.get(position);

        // Runs before the selection styling below, which overwrites the colours it sets; for a row
        // that can't be bought, the status text is afterwards replaced with 已售罄.
        setStateView(holder, variantsBean);
        holder.titleTv.setText(variantsBean.title);
        holder.newPriceTv.setText(variantsBean.getCurrentPrice());

        if (variantsBean.marketPrice != null) {
            holder.oldPriceTv.getPaint().setAntiAlias(true);//去掉鋸齒
            holder.oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//設置中劃線
            holder.oldPriceTv.setText("$" + variantsBean.marketPrice);
        } else {
            holder.oldPriceTv.setText("");
        }

        if (variantsBean.discount != null) {
            holder.discountTv.setText(variantsBean.getDisCount());
        } else {
            holder.discountTv.setText("");
        }


        // && binds tighter than ||, so a row counts as selected when selectId is set and equals
        // its id, or when currentSelect equals its position. A row matched by id moves
        // currentSelect to itself only if it can be bought; otherwise it gets the sold-out look
        // and currentSelect stays as it was.
        if (!StringUtils.isEmpty(selectId) && selectId.equals(variantsBean.id) ||
                currentSelect != -1 && currentSelect == position
        ) {//当前选中的类型
            if (!variantsBean.isSoldOut() && variantsBean.isStockEnough()) {
                currentSelect = position;
                styleSelectedItem(true);
            } else {
                styleCurrentItem(false);
                holder.stateTv.setText("已售罄");
            }
        } else {

            if (!variantsBean.isSoldOut() && variantsBean.isStockEnough()) {
                styleSelectedItem(false);
            } else {
                styleCurrentItem(false);
                holder.stateTv.setText("已售罄");
            }
        }
        return convertView;
    }

    /**
     * Restyles the two existing row views directly, without rebinding. setListView must be called
     * first, and both positions must have views in listView. selectId is moved to the new row's id.
     */
    public void setCurrentSelect(int position) {

        if (position == currentSelect) return;
        if (currentSelect != -1) styleItem(false, (ViewHolder) listView.getItemViewAt(currentSelect).getTag());
        styleItem(true, (ViewHolder) listView.getItemViewAt(position).getTag());
        currentSelect = position;
        selectId = ((ProductResponse.VariantsBean) list.get(position)).id;
    }

    //設置當前選中位置
    public void setCurrentSelectPos(int position) {
        // Unlike setCurrentSelect, this rebinds every row, so it works before row views exist.
        // position must be a valid index, because its id is read at once.
        currentSelect = position;
        selectId = ((ProductResponse.VariantsBean) list.get(currentSelect)).id;
        Lg.print("PreferentialListAdapter", "setCurrentSelectPos:" + currentSelect);
        notifyDataSetChanged();
    }

    public void setListView(LinearListView listView) {
        this.listView = listView;
    }

    public void setMaxNumberBack(final IMaxNumberBack maxNumberBack) {
    }

    /**
     * Takes effect on the next getView pass, since no refresh is requested here.
     */
    public void setSelectId(String selectId) {
        this.selectId = selectId;
    }

    /**
     * 當前套餐的狀態
     */
    public void setStateView(ViewHolder holder, BaseProduct datasBean) {
        // status must be non-null, and for the selling cases availableQuantity and
        // minPurchaseQuantity must be numeric strings, or the switch or parseInt throws.
        String status = datasBean.status;
        String deals_on = datasBean.isDealsOn;
        String statetext;
        // PREANNOUNCE has no break and falls into SELLING, so both get the same group text; for
        // example isDealsOn "false" with toDealOnQuantity "3" shows 未成團(差3人).
        switch (status) {
            case "PREANNOUNCE": {//開團前
            }
            case "SELLING":{//開團後
                // Compared as a string, so only exactly "true" counts as formed.
                if("true".equals(deals_on)){//已成團
                    holder.stateTv.setTextColor(orangeColor);
                    statetext = "已成團";
                }else{//未成團
                    if(StringUtils.isEmpty(datasBean.toDealOnQuantity)){
                        statetext = "未成團";
                    }else {//未成團 差*人
                        statetext = "未成團(差"+datasBean.toDealOnQuantity+"人)";
                    }
                    holder.stateTv.setTextColor(darkColor);
                }
                //判断库存
                if(Integer.parseInt(datasBean.availableQuantity)<Integer.parseInt(datasBean.minPurchaseQuantity)) {
                    // Greys the row through the holder field rather than the parameter; in getView
                    // both refer to the same row.
                    styleCurrentItem(false);
                }
                break;
            }
            case "SOLDOUT"://售罄
                styleCurrentItem(false);
                statetext = "已售罄";
                break;
            // Any other status, including unknown values, shows 關閉 in grey.
            default:
                styleCurrentItem(false);
                statetext = "關閉";
                break;
        }
        holder.stateTv.setText(statetext);
    }

    //設置顏色
    private void styleCurrentItem(boolean state) {
        if (state) {
            if (holder.stateTv.getText().toString().contains("未成團")) {
                holder.stateTv.setTextColor(darkColor);
            } else {
                holder.stateTv.setTextColor(orangeColor);
            }
            holder.background.setBackgroundResource(normalBackground);
            holder.titleTv.setTextColor(darkColor);
            holder.oldPriceTv.setTextColor(greyColor);
            holder.oldPriceBiasTv.setTextColor(greyColor);
            holder.discountTv.setTextColor(redColor);
            holder.newPriceTv.setTextColor(redColor);
            holder.stateTv.setTextColor(orangeColor);

        } else {//售罄
            holder.stateTv.setTextColor(greyColor);
            holder.background.setBackgroundResource(soldOutBackground);
            holder.titleTv.setTextColor(greyColor);
            holder.oldPriceTv.setTextColor(greyColor);
            holder.oldPriceBiasTv.setTextColor(greyColor);
            holder.discountTv.setTextColor(greyColor);
            holder.newPriceTv.setTextColor(greyColor);
            holder.stateTv.setTextColor(greyColor);
        }
    }

    /**
     * Same palettes as styleSelectedItem but applied to an explicit holder, which lets
     * setCurrentSelect restyle rows already on screen. Selected uses white text, a light orange
     * old price and a yellow price and discount. Unselected keeps the state text dark when it
     * contains 未成團 and orange otherwise.
     */
    private void styleItem(boolean addStyle, ViewHolder holder) {
        if (addStyle) {
            if (holder.stateTv.getText().toString().contains("未成團")) {
                holder.stateTv.setTextColor(whiteColor);
            } else {
                holder.stateTv.setTextColor(whiteColor);
            }
            holder.background.setBackgroundResource(selectedBackground);
            holder.titleTv.setTextColor(whiteColor);
            holder.oldPriceTv.setTextColor(lightOrangeColor);
            holder.oldPriceBiasTv.setTextColor(lightOrangeColor);
            holder.discountTv.setTextColor(yellowColor);
            holder.newPriceTv.setTextColor(yellowColor);

        } else {
            if (holder.stateTv.getText().toString().contains("未成團")) {
                holder.stateTv.setTextColor(darkColor);
            } else {
                holder.stateTv.setTextColor(orangeColor);
            }
            holder.background.setBackgroundResource(normalBackground);
            holder.titleTv.setTextColor(darkColor);
            holder.oldPriceTv.setTextColor(greyColor);
            holder.oldPriceBiasTv.setTextColor(greyColor);
            holder.discountTv.setTextColor(redColor);
            holder.newPriceTv.setTextColor(redColor);
        }
    }

    //選中後的顏色
    private void styleSelectedItem(boolean state) {
        if (state) {
            if (holder.stateTv.getText().toString().contains("未成團")) {
                holder.stateTv.setTextColor(whiteColor);
            } else {
                holder.stateTv.setTextColor(whiteColor);
            }
            holder.background.setBackgroundResource(selectedBackground);
            holder.titleTv.setTextColor(whiteColor);
            holder.oldPriceTv.setTextColor(lightOrangeColor);
            holder.oldPriceBiasTv.setTextColor(lightOrangeColor);
            holder.discountTv.setTextColor(yellowColor);
            holder.newPriceTv.setTextColor(yellowColor);

        } else {
            if (holder.stateTv.getText().toString().contains("未成團")) {
                holder.stateTv.setTextColor(darkColor);
            } else {
                holder.stateTv.setTextColor(orangeColor);
            }
            holder.background.setBackgroundResource(normalBackground);
            holder.titleTv.setTextColor(darkColor);
            holder.oldPriceTv.setTextColor(greyColor);
            holder.oldPriceBiasTv.setTextColor(greyColor);
            holder.discountTv.setTextColor(redColor);
            holder.newPriceTv.setTextColor(redColor);
        }
    }

    public interface IMaxNumberBack {
        void onMaxMumber(ProductResponse.VariantsBean variantsBean);
    }

    /**
     * Cached in each row view's tag so that reused rows skip the findViewById lookups.
     */
    private class ViewHolder {
        private RelativeLayout background;
        private TextView titleTv, newPriceTv, oldPriceTv, discountTv, stateTv, oldPriceBiasTv;
    }
}
