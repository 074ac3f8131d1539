/*
 * A list adapter that shows each entry as plain text in a `freight_rule_item` row. Row views are
 * reused, and their holder is kept in the view tag. A current position is stored, read back with
 * `getCurrentPostion`, and changed with `setCurrentItem`, which redraws the list. Row rendering
 * itself depends only on each entry's text.
 */
package com.yahoo.hkdeals.ui.widget.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicAdapter;

import com.yahoo.hkdeals.R;

import java.util.List;

public class ShipRuleDialogAdapter extends BasicAdapter {

    /**
     * Defaults to 0, the first row.
     */
    private int currentPosition;

    public ShipRuleDialogAdapter(Context context, List<?> l) {
        super(context, l);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int pos, View v, ViewGroup parent) {
        MyViewHolder viewHolder;
        if (v == null) {
            v = LayoutInflater.from(cxt).inflate(R.layout.freight_rule_item, null);
            viewHolder = new MyViewHolder(v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) v.getTag();
        }
        // Entries are cast to `String`, so non-string entries throw `ClassCastException` here.
        viewHolder.areaChoseCb.setText((String)list.get(pos));
        return v;
    }



    public class MyViewHolder {
        @BindView(R.id.dialog_chose_area_cb)
        TextView areaChoseCb;

        public MyViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public int getCurrentPostion(){
        return currentPosition;
    }

    public void setCurrentItem(int pos){
        // Redraws only when the position actually changes.
        if(currentPosition != pos){
            currentPosition = pos;
            notifyDataSetChanged();
        }
    }
}
