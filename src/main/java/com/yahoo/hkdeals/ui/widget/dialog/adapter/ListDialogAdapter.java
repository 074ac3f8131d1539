/*
 * Adapts a list of strings for a dialog: each row shows its text plus an image that is visible
 * only on the marked row. The views of each inflated row are cached in a holder kept in the view
 * tag, so recycled rows skip `findViewById`. `setCheckItem` stores the marked index and redraws
 * every visible row.
 */
package com.yahoo.hkdeals.ui.widget.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yahoo.hkdeals.R;

import java.util.List;

public class ListDialogAdapter extends BaseAdapter {
    private final List<String> items;
    private final Context context;
    /**
     * -1 marks no row, since adapter positions start at 0.
     */
    private int checkedPosition = -1;

    public ListDialogAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListDialogViewHolder viewHolder;
        View vi = convertView;
        // A new row is built only when there is no recycled view; its two child views are looked
        // up once and kept in the tag.
        if (convertView == null) {
            viewHolder = new ListDialogViewHolder();
            vi = LayoutInflater.from(context).inflate(R.layout.dialog_item, null);
            viewHolder.textView = vi.findViewById(R.id.dialog_tv);
            viewHolder.imageView = vi.findViewById(R.id.dialog_iv);
            vi.setTag(viewHolder);
        }else{
            viewHolder = (ListDialogViewHolder) convertView.getTag();
        }
        viewHolder.textView.setText((String)getItem(position));
        // The image is set in both branches so that a recycled row that was marked before gets
        // hidden again.
        if(checkedPosition == position){
            viewHolder.imageView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.imageView.setVisibility(View.GONE);
        }
        return vi;
    }

    static class ListDialogViewHolder{
        TextView textView;
        ImageView imageView;
    }

    /**
     * There is no range check and no test for change. Any index outside the rows, such as -1,
     * hides every image, and each call redraws the list even when the value is unchanged.
     */
    public void setCheckItem(int checkedPosition){
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }
}
