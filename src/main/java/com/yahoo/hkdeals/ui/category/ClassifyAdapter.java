/*
 * Lists categories, one row per Category, showing its title. A row the list hands back for reuse
 * is refilled; otherwise a new item_classify row is inflated.
 */
package com.yahoo.hkdeals.ui.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelsanex.core.BasicAdapter;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.QueryCommodityResponse.Category;

import java.util.List;

/**
 * The child categories of a search result, one row each with the category's title.
 */
public class ClassifyAdapter extends BasicAdapter {

    public ClassifyAdapter(Context context, List<Category> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with false gives the row the list's layout params without adding
            // it to the list.
            convertView = mInflater.inflate(R.layout.item_classify, parent, false);
        }
        // Every element of the list must be a Category, or this cast throws.
        Category category = (Category) list.get(position);
        ((TextView) convertView.findViewById(R.id.item_classify_tv)).setText(category.title);
        return convertView;
    }
}
