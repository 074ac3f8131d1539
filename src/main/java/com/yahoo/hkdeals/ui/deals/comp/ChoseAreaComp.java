/*
 * Shows a list of pickup locations that is sorted off the main thread and then revealed five rows
 * at a time in a LinearListView. setDatas copies incoming locations into locations only while that
 * list is empty. sortLocations then sorts them on a worker thread and posts message 1 to handler.
 * The handler takes the first page and builds a fresh ChoseAreaAdapter over loadedLocations, and
 * each press of moreButton appends the next page. pageOffset, locations and loadedLocations form
 * the shared paging state, which clear resets; initComp must run before setDatas because it
 * creates locations.
 */
package com.yahoo.hkdeals.ui.deals.comp;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.adapter.ChoseAreaAdapter;
import com.yahoo.hkdeals.model.response.Location;
import com.yahoo.hkdeals.ui.view.LinearListView;
import com.yahoo.hkdeals.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class ChoseAreaComp extends BaseComponent {

    private LinearListView listView;
    private TextView label;
    private TextView exchangeAreaNum;
    private List<Location> locations;
    private ChoseAreaAdapter adapter;
    private boolean selectable;
    /**
     * Start index in locations of the next page; it grows by 5 per page, so it can pass
     * locations.size() after the last page.
     */
    private int pageOffset = 0;
    /**
     * Filled with consecutive slices of locations starting at index 0, so a row position in this
     * list is also a position in locations.
     */
    private List<Location> loadedLocations = new ArrayList<>();
    private Button moreButton;

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates the component. Message 1 comes from sortLocations once sorting is done; each one
     * loads a page, replaces the adapter and reapplies selectable and listView to the new one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Lg.print("tracer","mDatas:"+locations.size());
                loadNextPage();
                adapter = new ChoseAreaAdapter(activity, loadedLocations);
                adapter.setSelectable(selectable);
                adapter.setListView(listView);
                listView.setAdapter(adapter);
            }
        }
    };

    /**
     * Gates showMoreButton and hideMoreButton; while false the more button keeps whatever
     * visibility it already has.
     */
    private boolean allowLoad = false;

    public ChoseAreaComp(BasicActivity activity, View view) {
        super(activity, view);
    }

    /**
     * Empties both lists and restarts paging at 0, so the next setDatas is accepted, since
     * setDatas only acts on an empty list.
     */
    public void clear() {
        locations.clear();
        loadedLocations.clear();
        pageOffset = 0;
    }

    /**
     * Indexes the full sorted list with the adapter's position, which lines up because loaded rows
     * are a leading slice of locations in the same order. adapter stays null until the first sort
     * has finished.
     */
    public Location getCurrentSelectItem() {
        return locations.get(adapter.getCurrentSelect());
    }

    @Override
    public void initComp() {
        listView = (LinearListView) findViewById(R.id.chose_area_llv);
        listView.setDivider("#dbdbdb", 1);
        listView.isLastAddDivider(true);
        label = (TextView) findViewById(R.id.label_tv);
        exchangeAreaNum = (TextView) findViewById(R.id.exchange_area_num_tv);
        moreButton = (Button) findViewById(R.id.item_location_show_more);
        locations = new ArrayList<>();
    }

    @Override
    public void initListener() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextPage();
            }
        });
    }

    /**
     * For example 3 gives 共 3 個領取地點; the count view is also made visible here.
     */
    public void setAreaNum(int num) {
        exchangeAreaNum.setVisibility(View.VISIBLE);
        exchangeAreaNum.setText("共 " + num + " 個領取地點");
    }

    public void setCurrentSelect(int position) {
        adapter.setCurrentSelectPosition(position);
    }

    @Deprecated
    public void setOnMapClickListener(ChoseAreaAdapter.OnSearchMapListener listener) {

    }

    public void setLayoutManager(RecyclerView.LayoutManager linearLayoutManager) {

    }

    /**
     * Acts only while locations is empty, so later calls are ignored until clear. A non-empty
     * input is copied in, shown and sorted asynchronously; an input that CollectionUtils.isEmpty
     * reports as empty hides the component instead.
     */
    public void setDatas(List<Location> mDatas) {
        if (CollectionUtils.isEmpty(locations)) {
            if (!CollectionUtils.isEmpty(mDatas)) {
                showView();
                locations.addAll(mDatas);
                sortLocations(locations);
            } else {
                hideView();
            }
        }
    }

    /**
     * describe is a string resource id, passed to TextView.setText(int).
     */
    public void setDescribe(int describe) {
        label.setText(describe);
    }

    public void setIsAllowLoad(boolean isAllowLoad) {
        allowLoad = isAllowLoad;
    }

    public void setOnItemClickListener(LinearListView.OnItemClickListener itemClickListener) {
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Stored as well as applied, because the handler replaces the adapter after every sort and
     * copies this value onto the new one.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (adapter != null) adapter.setSelectable(selectable);
    }

    /**
     * Reaches only the adapter that exists right now; before the first sort completes adapter is
     * null and these values are not kept.
     */
    public void seti13nParams(long i13nParams, String screenName) {
        if (adapter != null) adapter.seti13nParams(i13nParams, screenName);
    }

    /**
     * 載入下一頁
     */
    private void loadNextPage() {
        Lg.print("ChoseAreaComp","loadPage:"+pageOffset);
        // Lists of five or fewer are shown whole in one step. For 12 locations, successive calls
        // take indices 0-4 and 5-9 with the button shown, then 10-11 with it hidden, leaving
        // pageOffset at 15. When a page ends exactly at the end (offset 5 of 10), the strict
        // comparison keeps the button, and the next press adds an empty slice and hides it.
        if (locations.size() > 5) {
            List<Location> temp;
            if ((pageOffset + 5) > locations.size()) {
                temp = locations.subList(pageOffset, locations.size());
                hideMoreButton();
            } else {
                temp = locations.subList(pageOffset, pageOffset + 5);
                showMoreButton();
            }

            // subList is a view over locations; addAll copies its elements into loadedLocations.
            loadedLocations.addAll(temp);
            // Passes the new page's start and the last loaded index, for example (5, 9) after the
            // second page.
            listView.notifyItemRange(pageOffset, loadedLocations.size() - 1);//更新找到的区域
            pageOffset += 5;
        } else {
            loadedLocations.addAll(locations);
            hideMoreButton();
        }

    }

    @Override
    public int onCreate() {
        return R.layout.comp_chose_area;
    }

    @Override
    public void initData() {

    }

    private void showMoreButton() {
        if (allowLoad) {
            if (moreButton != null && moreButton.getVisibility() == View.GONE) {
                moreButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideMoreButton() {
        if (allowLoad) {
            if (moreButton != null && moreButton.getVisibility() == View.VISIBLE) {
                moreButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 地址排序
     *
     * @param unsorted
     */
    private void sortLocations(List<Location> unsorted) {
        // A new single-thread executor is created on every call. The list is reordered on that
        // thread, and message 1 is sent only after Collections.sort returns, so the handler sees
        // the final order.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Collections.sort(unsorted, new LocationSort());
                handler.sendEmptyMessage(1);
            }
        });
    }

}
