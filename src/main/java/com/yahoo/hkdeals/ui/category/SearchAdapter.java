/*
 * List adapter for search suggestions that reuses row views through a tagged holder. It accepts
 * SearchSuggestionItem entries and plain Strings, treating Strings as history keys. Item keywords
 * show a complete icon that reports the key to a listener, store keywords show a store label, and
 * other types show neither.
 */
package com.yahoo.hkdeals.ui.category;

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

import java.util.ArrayList;

public class SearchAdapter extends BasicAdapter {

    private SearchKeyCompleteListener completeListener;

    public SearchAdapter(Context context) {
        super(context, new ArrayList<>());
    }


    /**
     * A new row is inflated and its holder kept in the view tag; a recycled row reads the holder
     * back from the tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_search, null);
            holder = new SearchHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchHolder) convertView.getTag();
        }
        SearchSuggestionItem item = null;
        // Entries of any other type return the view unbound, so a recycled row keeps its previous
        // content.
        if (list.get(position) instanceof SearchSuggestionItem) {
            item = (SearchSuggestionItem) list.get(position);
        } else if (list.get(position) instanceof String) {
            item = new SearchSuggestionItem((String) list.get(position), SearchSuggestionItem.ItemType.HISTORY_KEY);
        }else {
            return convertView;
        }
        holder.hotKey.setText(item.getKey());
        // Both optional views get an explicit visibility in every branch, so recycled rows never
        // keep the previous row's state.
        if (item.checkType(SearchSuggestionItem.ItemType.ITEM_KEY)) {
            holder.searchStoreTextLL.setVisibility(View.GONE);
            holder.completeIv.setVisibility(View.VISIBLE);
            holder.completeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (completeListener != null) {
                        // The entry is re-read at click time and cast; this branch only runs for
                        // SearchSuggestionItem entries.
                        completeListener.complete(((SearchSuggestionItem) list.get(position)).getKey());
                    }
                }
            });
        } else if(item.checkType(SearchSuggestionItem.ItemType.STORE_KEY)) {
            holder.searchStoreTextLL.setVisibility(View.VISIBLE);
            holder.completeIv.setVisibility(View.GONE);
        } else {
            holder.searchStoreTextLL.setVisibility(View.GONE);
            holder.completeIv.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setCompleteListener(SearchKeyCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    class SearchHolder {
        @BindView(R.id.item_search_hot_key_tv)
        TextView hotKey;
        @BindView(R.id.item_search_complete_iv)
        ImageView completeIv;
        @BindView(R.id.item_search_store_ll)
        LinearLayout searchStoreTextLL;

        /**
         * Binding in the constructor fills the three annotated fields before getView uses them.
         */
        public SearchHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public interface SearchKeyCompleteListener{
        void complete(String key);
    }
}
