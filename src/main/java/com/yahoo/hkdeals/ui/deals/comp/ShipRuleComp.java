/*
 * Fills the card's list with plain text lines built in code: one line for a deal's delivery text,
 * or one per shipping way for a store product. Both setters first empty the list, so only the
 * latest call decides what the card shows. initComp must have run before any setter, since the
 * setters use the views it finds.
 */
package com.yahoo.hkdeals.ui.deals.comp;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.ShipInfo;

import java.util.List;

/**
 * Card with the product's delivery rules: a deal's delivery text, or for a store product one line
 * a shipping way (its name and charge rule).
 */
public class ShipRuleComp extends BaseComponent {

    private CardView shipRuleCv;
    private LinearLayout rulesLl;

    public ShipRuleComp(BasicActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public int onCreate() {
        return R.layout.comp_ship_rule;
    }

    @Override
    public void initComp() {
        shipRuleCv = (CardView) findViewById(R.id.ship_rule_cv);
        rulesLl = (LinearLayout) findViewById(R.id.ship_rule_ll);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    public void setCardElevation(float elevation) {
        shipRuleCv.setCardElevation(elevation);
    }

    public void setDelasShipRuleData(String deliveryText) {
        rulesLl.removeAllViews();
        addLine(deliveryText);
    }

    public void setStoreShipRuleData(List<ShipInfo> shipInfos) {
        rulesLl.removeAllViews();
        // An empty list leaves the card with no lines; e.g. a way named A whose rule is B becomes
        // the line "A：B", joined by a full-width colon.
        for (ShipInfo shipInfo : shipInfos) {
            addLine(shipInfo.name + "：" + shipInfo.getSignalRuleName());
        }
    }

    private void addLine(String text) {
        // Each line is a bare TextView with only its text and colour set, so its size and spacing
        // are the defaults.
        TextView line = new TextView(activity);
        line.setText(text);
        line.setTextColor(activity.getResources().getColor(R.color.text_color_464e56));
        rulesLl.addView(line);
    }
}
