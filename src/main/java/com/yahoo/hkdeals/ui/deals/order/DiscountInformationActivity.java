/*
 * Screen with no components, listeners or data of its own; all setup is left to NActivity, whose
 * onCreate it calls unchanged.
 */
package com.yahoo.hkdeals.ui.deals.order;

import android.os.Bundle;

import com.yahoo.hkdeals.NActivity;

public class DiscountInformationActivity extends NActivity {
    @Override
    protected void initComp() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
