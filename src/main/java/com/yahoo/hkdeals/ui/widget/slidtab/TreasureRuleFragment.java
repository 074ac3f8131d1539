package com.yahoo.hkdeals.ui.widget.slidtab;

import android.view.View;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.view.CustomWebView;

/**
 * The product page's rules tab: the product's disclaimer, an HTML text. The text may be handed in
 * before the page's view exists; it is shown once it does.
 */
public class TreasureRuleFragment extends ScrollableFragment {

    private CustomWebView ruleWv;
    private String disclaimer;

    @Override
    protected int create() {
        return R.layout.fragment_treasure_rule;
    }

    @Override
    protected void initComp() {
        ruleWv = (CustomWebView) findViewById(R.id.treasure_rule_fragment_wv);
    }

    @Override
    protected void initData() {
        showData();
    }

    @Override
    protected void initListener() {

    }

    public void setData(String disclaimer) {
        this.disclaimer = disclaimer;
        showData();
    }

    private void showData() {
        if (ruleWv != null && disclaimer != null) {
            ruleWv.loadDataWithBaseURL("file:///android_asset/", disclaimer, "text/html", "UTF-8", null);
        }
    }

    @Override
    public View getScrollableView() {
        return ruleWv;
    }
}
