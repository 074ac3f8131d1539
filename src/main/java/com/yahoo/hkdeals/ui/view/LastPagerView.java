/*
 * A vertical panel with 12dp padding holding a FlowLayout of tags. setData asks the category
 * service for a category's sub-categories, and on a good response showList replaces the tags with
 * one TextView per sub-category. A tapped tag reports its index to the listener, and that index is
 * meant for getList(), so the list and the tags are kept in the same order.
 */
package com.yahoo.hkdeals.ui.view;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.request.CategoryRequest;
import com.yahoo.hkdeals.model.response.CateGoryResponse;
import com.yahoo.hkdeals.model.response.SubCategory;
import com.yahoo.hkdeals.model.service.CategoryService;

import java.util.ArrayList;
import java.util.List;

/**
 * The footer of a category's last page: the sub-categories of that category, loaded from the shop
 * API, each a tag the user can tap to search it.
 */
public class LastPagerView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final BasicActivity activity;
    private final FlowLayout tagsLayout;
    /**
     * Sub-categories of the tags shown, in tag order; replaced by each showList.
     */
    private final List<SubCategory> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public LastPagerView(BasicActivity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        int padding = activity.dip2px(12);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tagsLayout = new FlowLayout(activity);
        tagsLayout.setHorizontalSpacing(activity.dip2px(8));
        tagsLayout.setVerticalSpacing(activity.dip2px(8));
        addView(tagsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Loads the sub-categories of categoryId and shows them.
     */
    public void setData(String categoryId) {
        CategoryService service = new CategoryService();
        service.setId(categoryId);
        // The callback gets the response as a plain object. Anything other than a successful
        // CateGoryResponse with a sub-category list is ignored, leaving the tags shown before.
        activity.async(object -> {
            if (object instanceof CateGoryResponse
                    && activity.isHttpSuccess(((ServiceResponse) object).resCode, RequestType.GET)
                    && ((CateGoryResponse) object).subCategories != null) {
                showList(((CateGoryResponse) object).subCategories);
            }
        }, new CategoryRequest(), service);
    }

    private void showList(List<SubCategory> subCategories) {
        // The elements are copied into this list; an empty response list leaves no tags.
        list.clear();
        list.addAll(subCategories);
        tagsLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            TextView tag = new TextView(activity);
            tag.setText(list.get(i).name);
            tag.setTextColor(Color.parseColor("#464e56"));
            tag.setBackgroundResource(R.drawable.hot_search_text_view_bg);
            int padding = activity.dip2px(8);
            tag.setPadding(padding, padding / 2, padding, padding / 2);
            // Index captured per tag, so a tap reports the position in list at the time the tags
            // were built.
            final int position = i;
            tag.setOnClickListener(v -> {
                // The listener is read at tap time, so it may be set before or after the data
                // arrives.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            });
            tagsLayout.addView(tag);
        }
    }

    /**
     * The live list, not a copy: changes made through it reach this view's list but not its tags.
     */
    public List<SubCategory> getList() {
        return list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
