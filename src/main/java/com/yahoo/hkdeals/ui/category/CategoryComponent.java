/*
 * Screen component with two category grids, a recent section and an all-categories section, each
 * backed by a CategoryAdapter over a list the component owns. initComp binds the views and creates
 * the lists and adapters, so it must run before setRecentGrid, setAllGrid or getCategorySize. The
 * setters copy new data into the owned lists and hand them to the adapters. Tapping a cell reads
 * the same list by position, opens the search-result screen for that category and records it as a
 * recent category.
 */
package com.yahoo.hkdeals.ui.category;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.SubCategory;
import com.yahoo.hkdeals.ui.category.change.MonocleSRPActivity;
import com.yahoo.mobile.client.android.monocle.model.MNCCategory;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData;

import java.util.ArrayList;

public class CategoryComponent extends BaseComponent {

    private CategoryAdapter recentAdapter;
    private CategoryAdapter allAdapter;

    /**
     * The adapters and the click listeners both use these lists, which keeps tap positions lined
     * up with what is drawn.
     */
    private ArrayList<SubCategory> recentCategories;
    private ArrayList<SubCategory> allCategories;

    @BindView(R.id.comp_category_recent_layout)
    LinearLayout recentLayout;
    @BindView(R.id.comp_category_recent_grid)
    GridView recentGrid;
    @BindView(R.id.comp_category_all_grid)
    GridView allGrid;

    public CategoryComponent(BasicActivity activity, View view) {
        super(activity, view);
    }

    /**
     * Reads allCategories, which exists only after initComp has run.
     */
    public int getCategorySize() {
        return allCategories.size();
    }

    @Override
    public int onCreate() {
        return R.layout.comp_category;
    }

    @Override
    public void initComp() {
        ButterKnife.bind(this, view);

        recentCategories = new ArrayList<>();
        recentAdapter = new CategoryAdapter(activity, recentCategories);

        allCategories = new ArrayList<>();
        allAdapter = new CategoryAdapter(activity, allCategories);

        recentGrid.setAdapter(recentAdapter);
        allGrid.setAdapter(allAdapter);
        recentGrid.setFocusable(false);
        allGrid.setFocusable(false);
    }

    @Override
    public void initListener() {
        recentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubCategory category = recentCategories.get(position);
                openSearchResult(category);
            }
        });
        allGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubCategory category = allCategories.get(position);
                openSearchResult(category);
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * A null list leaves the current grid unchanged; any other list replaces its contents, and an
     * empty one clears the grid.
     */
    public void setAllGrid(ArrayList<SubCategory> list) {
        if (list != null) {
            allCategories.clear();
            allCategories.addAll(list);
            allAdapter.setList(allCategories);
        }
    }

    public void setRecentGrid(ArrayList<SubCategory> list) {
        // A null or empty list hides the whole recent section; the old items stay in the list but
        // are not shown.
        if (list == null || list.size() <= 0) {
            recentLayout.setVisibility(View.GONE);
        } else {
            recentLayout.setVisibility(View.VISIBLE);
            recentCategories.clear();
            recentCategories.addAll(list);
            recentAdapter.setList(recentCategories);
        }
    }

    /**
     * Builds a search condition that carries only the category title and ID, and passes it under
     * the "search_condition" extra.
     */
    private void openSearchResult(SubCategory category) {
        Intent intent = new Intent();
        intent.setClass(activity, MonocleSRPActivity.class);
        MNCSearchConditionData condition = new MNCSearchConditionData();
        MNCCategory mncCategory = new MNCCategory.Builder()
            .setTitle(category.name)
            .setId(category.id)
            .build();
        condition.setCategory(mncCategory);
        intent.putExtra("search_condition", condition);
        activity.pushActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        // The recent list is saved after the new screen is requested. This call does not refresh
        // the recent grid here, so it changes only when setRecentGrid is called again.
        CateGoryUtil.saveRecentCategory(category);
    }
}
