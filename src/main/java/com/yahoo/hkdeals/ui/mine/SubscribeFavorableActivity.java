/*
 * Only sets the subscription layout as its content. The component, data and listener setup hooks
 * are all empty.
 */
package com.yahoo.hkdeals.ui.mine;

import android.os.Bundle;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;

public class SubscribeFavorableActivity extends NActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_favorable);
    }

    @Override
    protected void initComp() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }
}
