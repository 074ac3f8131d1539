/*
 * Shows goods info above a RecyclerView of pickup locations driven by ExchangeAreaAdapter.
 * initComp binds the views, creates the empty locations list and wires the layout manager, adapter
 * and divider, so it must run before any setter. setDatas appends to locations and notifies the
 * adapter. Selection, item clicks and map clicks are passed straight to the adapter, and
 * getCurrentSelectItem maps the adapter's selected position back into locations.
 */
package com.yahoo.hkdeals.ui.deals.comp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.adapter.BaseRecycleAdapter;
import com.yahoo.hkdeals.adapter.ExchangeAreaAdapter;
import com.yahoo.hkdeals.model.response.Location;
import com.yahoo.hkdeals.ui.widget.referTab.DividerItemDecoration;
import com.yahoo.hkdeals.ui.widget.referTab.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class PlaceComp extends BaseComponent {
    @BindView(R.id.goods_image_iv)
    ImageView goodsimage;
    @BindView(R.id.area_rv_id)
    RecyclerView arearv;
    @BindView(R.id.goods_tv)
    TextView goodstv;
    private List locations;
    private ExchangeAreaAdapter adapter;

    public PlaceComp(BasicActivity activity, View view) {
        super(activity, view);
    }

    /**
     * Elements of the raw list are cast to Location, so setDatas must only be given Locations.
     */
    public Location getCurrentSelectItem(){
        return (Location) locations.get(adapter.getCurrentSelect());
    }

    @Override
    public void initComp() {
        ButterKnife.bind(this, view);
        this.locations = new ArrayList();
        arearv.setLayoutManager(new FullyLinearLayoutManager(activity));
        // The adapter is handed this same list instance before any data arrives.
        adapter = new ExchangeAreaAdapter(activity, locations);
        arearv.setAdapter(adapter);
        arearv.addItemDecoration(new DividerItemDecoration(
                activity, LinearLayoutManager.VERTICAL));
    }

    public void setCurrentSelect(int position){
        adapter.setCurrentSelect(position);
    }

    /**
     * Appends rather than replaces, so calling it twice lists each location twice.
     */
    public void setDatas(List<?> socket) {
        locations.addAll(socket);
        adapter.notifyDataSetChanged();
    }

    /**
     * The argument is not read; the image and text set here are fixed.
     */
    public void setGoodsInfo(List goodsInfo) {
        goodsimage.setImageResource(R.mipmap.close_button);
        goodstv.setText("超舒適簡單草寫英文字母休閒寬版休閒運動鞋一二三四五六七八九十");
    }

    public void setOnItemClickListener(BaseRecycleAdapter.OnItemClickListener onItemClickListener) {
        adapter.setOnItemClickListener(onItemClickListener);
    }

    public void setOnMapClickListener(ExchangeAreaAdapter.OnSearchMapListener onMapClickListener) {
        adapter.setOnSearchMapListener(onMapClickListener);
    }

    public void setSelectable(boolean selectable) {
        adapter.setSelectable(selectable);
    }


    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public int onCreate() {
        return R.layout.item_pick;
    }
}
