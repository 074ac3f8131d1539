/*
 * Shows a list of `SortBean` entries, one row each, with the entry's name and a selection image
 * that is visible only on the selected row. Rows are inflated through the inherited `mInflater`
 * and reuse a bound holder kept in the view tag. `setSelectPosition` changes the selection and
 * redraws. `getSelectItem` returns the selected bean, or null when nothing is selected.
 */
package com.yahoo.hkdeals.ui.widget.dialog.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicAdapter;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.category.SortBean;

import java.util.List;

public class SortAdapter extends BasicAdapter {

    /**
     * -1 means no selection; it is the starting state.
     */
    private int selectedPosition = -1;
    class ViewHolder {
        @BindView(R.id.classify_name_id)
        TextView classifyname;
        @BindView(R.id.sort_pitch_id)
        ImageView ispitch;
        @BindView(R.id.classify_num_id)
        TextView classifynum;

       public ViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }
    }

    public SortAdapter(Context context, List<?> l) {
        super(context, l);
    }

    public SortBean getSelectItem(){
       // With no selection this returns null instead of reading position -1.
       if(selectedPosition == -1) return null;
       // Relies on the inherited `getItem` and casts the result, so the list must hold `SortBean`
       // objects.
       return (SortBean)getItem(selectedPosition);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_text, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The count view is hidden on every row, whether the row is new or recycled.
        holder.classifynum.setVisibility(View.GONE);
          // Concatenating with an empty string turns the name into text, so a null name is shown
          // as the word null instead of throwing.
          holder.classifyname.setText(""+((SortBean)list.get(position)).name);

        // Both branches are set because a recycled row may still show the image from its previous
        // position.
        if(position==selectedPosition){
            holder.ispitch.setVisibility(View.VISIBLE);
        }else{
            holder.ispitch.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setSelectPosition(int position){
        // The list is redrawn only when the selection changes; setting -1 clears the selection.
        if(selectedPosition != position){
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }
}
