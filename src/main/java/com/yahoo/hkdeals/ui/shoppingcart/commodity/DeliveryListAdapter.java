/*
 * Lists ShipInfo delivery options with at most one selected row. The selected row is checked and
 * shows a calculation-method link plus either the COD text or the fee; every other row hides both.
 * Callers pick a row through setCurrentSelected, which stores the index and fee and redraws. They
 * may attach a listener to the link with setCountStyleClickListener.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicAdapter;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.ShipInfo;

import java.util.List;

public class DeliveryListAdapter extends BasicAdapter {

    /**
     * -1 matches no position, so no row starts selected.
     */
    private int currentSelect = -1;
    private float fee;

    private View.OnClickListener countStyleClickListener;

    public DeliveryListAdapter(Context context, List<?> data) {
        super(context, data);
    }

    public int getCurrentSelect() {
        return currentSelect;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered; otherwise its Holder
            // comes back from the tag.
            convertView = LayoutInflater.from(cxt).inflate(R.layout.item_delivermode_list, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ShipInfo shipInfo = (ShipInfo)list.get(position);
        // With no listener set, nothing is attached to the link.
        if (countStyleClickListener != null) {
            holder.feeCountWayTv.setOnClickListener(countStyleClickListener);
        }
        if (currentSelect == position) {
            holder.delivermoderCheckbox.setChecked(true);
            holder.feeCountWayTv.setVisibility(View.VISIBLE);
            holder.feeCountTv.setVisibility(View.VISIBLE);
            holder.feeCountWayTv.setText(Html.fromHtml("(<font color='#ff8b12'>計算方式</font>)"));
            // Only the first charge rule decides COD; with no rules the fee is shown.
            if (shipInfo.chargeRules.size() != 0 && "COD".equals(shipInfo.chargeRules.get(0).type)) {
                holder.feeCountTv.setText(convertView.getContext().getString(R.string.check_out_charge_type_cod));
            } else {
                // The float is appended as is, e.g. a fee of 12 shows $12.0 and 12.5 shows $12.5.
                holder.feeCountTv.setText("$" + fee);
            }
        } else {
            holder.delivermoderCheckbox.setChecked(false);
            holder.feeCountWayTv.setVisibility(View.GONE);
            holder.feeCountTv.setVisibility(View.GONE);
        }
        holder.delivermoderTv.setText(shipInfo.name);
        return convertView;
    }

    public void setCountStyleClickListener(View.OnClickListener listener) {
        this.countStyleClickListener = listener;
    }

    /**
     * Index and fee are stored together because getView shows the fee only for that index.
     */
    public void setCurrentSelected(int index,float fee) {
        this.currentSelect = index;
        this.fee = fee;
        notifyDataSetChanged();
    }

    public class Holder {
        @BindView(R.id.delivermoder_checkbox)
        CheckBox delivermoderCheckbox;
        @BindView(R.id.delivermoder_tv)
        TextView delivermoderTv;
        @BindView(R.id.fee_count_way_tv)
        TextView feeCountWayTv;
        @BindView(R.id.fee_count_tv)
        TextView feeCountTv;

        public Holder(View v) {
            ButterKnife.bind(this, v);
        }
    }
}
