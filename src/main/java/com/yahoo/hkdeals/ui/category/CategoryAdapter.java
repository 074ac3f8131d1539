/*
 * Grid adapter that shows each SubCategory in its list as an icon and a name, recycling cell views
 * through a holder kept in the view tag.
 */
package com.yahoo.hkdeals.ui.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicAdapter;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.SubCategory;

import java.util.List;

public class CategoryAdapter extends BasicAdapter {

    public CategoryAdapter(Context context, List<?> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;
        if (convertView == null) {
            // A new cell is inflated without a parent, and its holder looks up the views once and
            // is stored in the tag, so recycled cells skip the lookups.
            convertView = mInflater.inflate(R.layout.adapter_category, null);
            holder = new CategoryHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }
        // Items are cast to SubCategory, so the list passed in must hold only SubCategory objects.
        SubCategory category = (SubCategory) list.get(position);
        // The icon comes from the category ID through CateGoryUtil, so unknown IDs still get the
        // default icon.
        holder.categoryIv.setImageResource(CateGoryUtil.getIconByCategoryID(category.id));
        holder.categoryTv.setText(category.name);
        return convertView;
    }

    class CategoryHolder {
        @BindView(R.id.item_category_iv)
        ImageView categoryIv;
        @BindView(R.id.item_category_tv)
        TextView categoryTv;

        public CategoryHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
