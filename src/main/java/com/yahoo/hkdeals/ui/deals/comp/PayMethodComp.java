/*
 * Renders a payment section made of a label, a row of payment icons built from code strings, a
 * terms link and an optional rule panel. initComp binds the annotated views with ButterKnife, so
 * every other method depends on it having run first. setPayMethodData rebuilds the icon row from
 * scratch, looking up each icon through getPayMethodIcon. Tapping the terms text opens
 * ClauseActivity.
 */
package com.yahoo.hkdeals.ui.deals.comp;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.shoppingcart.commodity.ClauseActivity;

public class PayMethodComp extends BaseComponent {
    @BindView(R.id.pay_method_label_tv)
    TextView labelTv;
    @BindView(R.id.img_parent_ll)
    LinearLayout imgParentLl;
    @BindView(R.id.service_clause_tv)
    TextView serviceClauseTv;
    @BindView(R.id.comp_pay_rule_ll)
    View payRuleLl;
    @BindView(R.id.pay_method_cv)
    CardView payMethodCv;

    public PayMethodComp(BasicActivity activity, View view) {
        super(activity, view);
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
        serviceClauseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.pushActivity(ClauseActivity.class);
            }
        });
    }

    @Override
    public int onCreate() {
        return R.layout.comp_pay_method;
    }

    /**
     * describe is a string resource id, resolved through the activity's resources.
     */
    public void setDescribe(int describe) {
        labelTv.setText(activity.getResources().getString(describe));
    }

    /**
     * Existing icons are cleared first, so repeated calls replace rather than append, and a null
     * array leaves the row empty. Entries must be non-null, since switching on a null String
     * throws.
     */
    public void setPayMethodData(String[] payways) {
        imgParentLl.removeAllViews();
        if (payways != null) {
            for (String way : payways) {
                LinearLayout.LayoutParams imgParms = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // LayoutParams margins are in pixels, so this gap is 8 px whatever the screen
                // density.
                imgParms.rightMargin = 8;
                ImageView imageView = new ImageView(activity);
                imageView.setImageResource(getPayMethodIcon(way));
                imgParentLl.addView(imageView, imgParms);
            }
        }

    }

    /**
     * Turning the panel off also removes the card's elevation and bottom margin; turning it on
     * only shows the panel and does not restore those. The card's parent must be a LinearLayout
     * for the cast below.
     */
    public void setPayRuleEnable(boolean enable) {

        if (enable) {
            payRuleLl.setVisibility(View.VISIBLE);
        } else {
            payRuleLl.setVisibility(View.GONE);
            payMethodCv.setCardElevation(0);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) payMethodCv.getLayoutParams();
            layoutParams.bottomMargin = 0;
            payMethodCv.setLayoutParams(layoutParams);
        }

    }

    /**
     * Matching is exact and case-sensitive. APPLEPAY and any unmatched code give 0, so an
     * ImageView with no image is still added for them.
     */
    private int getPayMethodIcon(String payway) {
        int resId = 0;
        switch (payway) {
            case "Master":
                resId = R.mipmap.ic_ctn_cc_master_copy;
                break;
            case "VISA":
                resId = R.mipmap.ic_ctn_cc_visa_copy;
                break;
            case "AMEX":
                resId = R.mipmap.ic_ctn_cc_ae_copy;
                break;
            case "PPS":
                resId = R.mipmap.ic_ctn_cc_pps;
                break;
            case "OCTOPUS":
                resId = R.mipmap.ic_ctn_cc_octopus;
                break;
            case "UPAY":
                resId = R.mipmap.ic_ctn_cc_union;
                break;
            case "GOOGLEPAY":
                resId = R.mipmap.ic_ctn_cc_google_pay;
                break;
            case "APPLEPAY":
                break;
        }

        return resId;
    }
}
