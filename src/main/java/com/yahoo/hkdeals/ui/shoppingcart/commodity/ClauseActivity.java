package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.CustomWebView;

/**
 * The shop's terms of service, opened from the payment section's clause link at checkout.
 */
public class ClauseActivity extends NActivity {

    /**
     * The same page as the shop's terms in AboutActivity.
     */
    private static final String CLAUSE_URL = "https://m.hk.deals.yahoo.com/hong-kong/about/policy";

    @BindView(R.id.web_info_layout)
    CustomWebView webInfoLayout;

    @Override
    protected void initComp() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        webInfoLayout.loadUrl(CLAUSE_URL);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clause);
        navigationBar.setTitle("服務條款");
        navigationBar.hiddenRightButton();
    }
}
