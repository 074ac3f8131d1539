/*
 * Component that shows a horizontally scrolling RecyclerView from the comp_bottom_prefer layout.
 * initComp looks up the list and gives it a LinearLayoutManager, and the data and listener hooks
 * are left empty.
 */
package com.yahoo.hkdeals.ui.widget.slidCategory;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;

import com.yahoo.hkdeals.R;

public class BottomPreferComp extends BaseComponent {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    public BottomPreferComp(BasicActivity act, View root) {
        super(act, root);
    }

    @Override
    public int onCreate() {
        return R.layout.comp_bottom_prefer;
    }

    @Override
    public void initComp() {
        recyclerView=(RecyclerView) findViewById(R.id.comp_bottom_prefer_rv);
        // Built from the activity held by BaseComponent, with horizontal orientation so items lay
        // out in a single row.
        layoutManager= new LinearLayoutManager(this.activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

    }


    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }
}
