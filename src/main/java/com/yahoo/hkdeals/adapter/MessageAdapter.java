/*
 * Supplies message rows to a list view using the holder-in-tag pattern. The first time a row is
 * needed, getView inflates item_message, builds a ViewHolder that binds its five views, and stores
 * that holder as the view's tag. A recycled view gives back its stored holder from the tag instead
 * of being inflated again.
 */
package com.yahoo.hkdeals.adapter;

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

import java.util.List;

public class MessageAdapter extends BasicAdapter {

    public MessageAdapter(Context cxt, List<?> list) {
        super(cxt, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHold = null;
        if (convertView == null) {
            // With a null parent, the layout root's width and height attributes are not turned
            // into layout params at inflate time.
            convertView = mInflater.inflate(R.layout.item_message, null);
            viewHold = new ViewHolder(convertView);
            convertView.setTag(viewHold);
        } else {
            // This cast relies on every convertView having been created by the branch above, which
            // always sets a ViewHolder tag.
            viewHold = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    public class ViewHolder {
        @BindView(R.id.message_iv)
        ImageView messageIv;
        @BindView(R.id.message_title_tv)
        TextView messageTitleTv;
        @BindView(R.id.message_time_tv)
        TextView messageTimeTv;
        @BindView(R.id.message_content_tv)
        TextView messageContentTv;
        @BindView(R.id.message_item_ll)
        LinearLayout messageItemLl;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
