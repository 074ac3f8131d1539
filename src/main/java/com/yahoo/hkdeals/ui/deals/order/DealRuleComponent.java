package com.yahoo.hkdeals.ui.deals.order;

import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;

import com.yahoo.hkdeals.R;

/**
 * The rules section of a deal order: the product's disclaimer, an HTML text.
 */
public class DealRuleComponent extends BaseComponent {

    @BindView(R.id.rule_wv)
    WebView mRuleWv;

    public DealRuleComponent(BasicActivity activity, int container) {
        super(activity, container);
    }

    @Override
    public int onCreate() {
        return R.layout.comp_deal_rule;
    }

    @Override
    public void initComp() {
        ButterKnife.bind(this, view);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    /**
     * A null disclaimer shows an empty section.
     */
    public void setRuleData(String disclaimer) {
        mRuleWv.loadDataWithBaseURL("file:///android_asset/", disclaimer == null ? "" : disclaimer,
                "text/html", "UTF-8", null);
    }
}
