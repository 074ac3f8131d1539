/*
 * A list adapter that shows each entry as the label of a check box and keeps one remembered
 * position. `getView` inflates a row only when no recycled view is given, and it keeps the row's
 * holder in the view tag so the check box lookup happens once per row. The row whose index equals
 * `currentPosition` is checked and every other row is unchecked. `setCurrentItem` changes that
 * position and redraws the list.
 */
package com.yahoo.hkdeals.ui.widget.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicAdapter;

import com.yahoo.hkdeals.R;

import java.util.List;

public class AreaChoseAdapter extends BasicAdapter {

    /**
     * Starts at 0, so the first row is shown checked until `setCurrentItem` picks another.
     */
    private int currentPosition;

    public AreaChoseAdapter(Context context, List<?> l) {
        super(context, l);
    }

    @Override
    public int getCount() {
        return list.size();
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
            v = LayoutInflater.from(cxt).inflate(R.layout.area_chose_item, null);
            viewHolder = new MyViewHolder(v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) v.getTag();
        }
        // Both branches are needed because rows are recycled: a reused view that was checked for
        // another position would otherwise stay checked.
        if(currentPosition == pos){
            viewHolder.areaChoseCb.setChecked(true);
        }else{
            viewHolder.areaChoseCb.setChecked(false);
        }
        // Entries are cast to `String`, so the list must hold strings or this throws
        // `ClassCastException`.
        viewHolder.areaChoseCb.setText((String)list.get(pos));
        return v;
    }



    public class MyViewHolder {
        @BindView(R.id.dialog_chose_area_cb)
        CheckBox areaChoseCb;

        public MyViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public int getCurrentPostion(){
        return currentPosition;
    }

    public void setCurrentItem(int pos){
        // The list redraws only when the position really changes; passing the current value again
        // does nothing.
        if(currentPosition != pos){
            currentPosition = pos;
            notifyDataSetChanged();
        }
    }
}
