/*
 * Shows the user's cached search keys as a clickable list and hides the hot-label section.
 * initComp binds the views, creates a SearchAdapter, fills it from CateGoryUtil.getCacheKey and
 * attaches it to the list. setHistoryData can be called again later to reload the keys. Item taps
 * are forwarded with their view and position to an optional itemclicklistener. setVisiable shows
 * the panel with a short animation, or hides it while keeping its space.
 */
package com.yahoo.hkdeals.ui.store;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.category.CateGoryUtil;
import com.yahoo.hkdeals.ui.category.SearchAdapter;
import com.yahoo.hkdeals.ui.category.SearchSuggestionItem;
import com.yahoo.hkdeals.ui.view.ComputeHeightListView;
import com.yahoo.hkdeals.ui.view.HotLabelViewGroup;

import java.util.ArrayList;

public class StoreHistoryComponent extends BaseComponent {


    @BindView(R.id.comp_search_hot_grid)
    HotLabelViewGroup hotGrid;
    @BindView(R.id.comp_search_hot_grid_label)
    TextView hotLabelTv;
    @BindView(R.id.comp_search_history_list_label)
    TextView historyLabelTv;
    @BindView(R.id.comp_search_history_list)
    ComputeHeightListView historyLv;

    private itemclicklistener itemClickListener;
    /**
     * The list is reused across reloads and cleared before each refill, so repeated calls do not
     * duplicate keys.
     */
    private ArrayList<String> historyKeys;

    private SearchAdapter historyAdapter;

    public StoreHistoryComponent(BasicActivity activity, View root) {
        super(activity, root);
    }

    public StoreHistoryComponent(BasicActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    @Override
    public void initComp() {
        ButterKnife.bind(this, view);
        historyKeys = new ArrayList<String>();

        historyAdapter = new SearchAdapter(activity);

        // Filled before the adapter is attached to the list, so the cached keys are present when
        // the list first draws.
        setHistoryData();

        historyLv.setAdapter(historyAdapter);
        hotLabelTv.setVisibility(View.GONE);
        hotGrid.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        historyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are dropped while no listener is set; only the tapped view and its adapter
                // position are passed on.
                if (itemClickListener != null)
                    itemClickListener.onClick(view, position);
            }
        });
    }

    @Override
    public int onCreate() {
        return R.layout.comp_search_history;
    }

    public boolean ishistoryshow() {
        // True only for VISIBLE, so the INVISIBLE state that setVisiable uses for hiding reads as
        // not shown.
        return view.getVisibility() == View.VISIBLE;
    }

    public void setCompleteListener(SearchAdapter.SearchKeyCompleteListener completeListener) {
        // Requires initComp to have run, because the adapter is created there.
        historyAdapter.setCompleteListener(completeListener);
    }

    public void setHistoryData() {
        historyLabelTv.setVisibility(View.VISIBLE);
        if (historyKeys == null) {
            historyKeys = new ArrayList<String>();
        } else {
            historyKeys.clear();
        }
        historyKeys.addAll(CateGoryUtil.getCacheKey(activity));
        // Each key is wrapped as a HISTORY_KEY item, and the adapter's list is replaced with the
        // result.
        historyAdapter.setList(SearchSuggestionItem.makeList(historyKeys, SearchSuggestionItem.ItemType.HISTORY_KEY));
    }

    public void setVisiable(int visiable) {
        if (visiable == View.GONE) {
            // GONE is mapped to INVISIBLE so the panel keeps its layout space. Any other value,
            // INVISIBLE included, plays the 200 ms enter animation and makes the panel visible.
            view.setVisibility(View.INVISIBLE);
        } else {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.category_remind_in);
            animation.setDuration(200);
            view.startAnimation(animation);
            view.setVisibility(View.VISIBLE);
        }
    }

    public interface itemclicklistener {
        void onClick(View view, int position);
    }

    public void setitemclicklistener(itemclicklistener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
