/*
 * Shows the user's records in a two-page pager, an all-records page and a coupon page, driven by a
 * tab strip. Page changes send one analytics event per page. A bottom radio menu leaves this
 * screen by opening HomeActivity, passing the index of the chosen menu entry. initComp looks up
 * views by id, so it depends on the layout set in onCreate already being in place.
 */
package com.yahoo.hkdeals.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.pelsanex.core.ui.comp.SlidePageComponent;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.home.HomeActivity;
import com.yahoo.hkdeals.ui.view.PagerSlidingTabStrip;
import com.yahoo.hkdeals.utils.I13nUtil;

import java.util.ArrayList;

/**
 * 功能描述：我的购买记录和优惠券记录
 **/
public class ShoppingRecordActivity extends NActivity implements RadioGroup.OnCheckedChangeListener {

    PagerSlidingTabStrip tabStrip;
    /**
     * These two components supply the views for pages 0 and 1 respectively.
     */
    private ARComponent arComponent;
    private PrivilegeRecordComponent privilegeRecordComponent;
    /**
     * Stays at its previous value when onCheckedChanged receives an id it does not match.
     */
    private int checkedIndex;
    private SlidePageComponent slidePageComponent;

    @Override
    protected void initComp() {
        tabStrip = findViewById(R.id.shopping_record_tab_strip);
        tabStrip.setIndicatorColorResource(R.color.bar_color);
        tabStrip.setTextColorResource(R.color.text_color_464e56);
        tabStrip.setSelectedTextColorResource(R.color.text_color_ff8b12);
        // Sizes are given in dp and converted to pixels, so the 4 dp indicator and 16-unit text
        // scale with screen density.
        tabStrip.setIndicatorHeight(dip2px(4));
        tabStrip.setTextSize(dip2px(16));
        tabStrip.setIsAverage(true);
        // Colour 0 is fully transparent, which hides the dividers between tabs.
        tabStrip.setDividerColor(0);

        arComponent = new ARComponent(this);
        privilegeRecordComponent = new PrivilegeRecordComponent(this);
        slidePageComponent = new SlidePageComponent(this, R.id.shopping_record_viewpager);
        ArrayList<String> titles = new ArrayList<>();
        titles.add("全部");
        titles.add("優惠券");
        // Titles are matched to pages by index, so their order must follow the addPage calls
        // below: all records first, then coupons.
        slidePageComponent.setPageTitle(titles);
        slidePageComponent.setListener(new SlidePageComponent.ISlidePageComponent() {
            @Override
            public void onPageSelected(int position) {
                // Each page sends its own event. The space id is used both to build the payload
                // and as a parameter.
                if (position == 0) {
                    I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445322L).setEventName("orderall_view_classic").setParam("screen_name", "order_all").setParam("space_id", 964445322L).build());
                }
                if (position == 1) {
                    I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445323L).setEventName("ordercoupon_view_classic").setParam("screen_name", "order_coupon").setParam("space_id", 964445323L).build());
                }
            }

            @Override
            public void onItemLick(View view) {

            }
        });
        slidePageComponent.addPage(arComponent.getView());
        slidePageComponent.addPage(privilegeRecordComponent.getView());
        // The tab strip is attached after both pages are added, so it sees the full page set and
        // its titles.
        tabStrip.setViewPager(slidePageComponent.viewpager);
        final RadioGroup rg = findViewById(R.id.menu_panel_rg);
        rg.setOnCheckedChangeListener(this);
        RadioButton allrb = findViewById(R.id.home_all_rb);
        RadioButton comprb = findViewById(R.id.home_nearby_rb);
        RadioButton magicrb = findViewById(R.id.home_category_rb);
        RadioButton mallrb = findViewById(R.id.home_car_rb);
        RadioButton minerb = findViewById(R.id.home_mine_rb);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    /**
     * Refreshes the pager's module view and returns true only once initComp has created the pager,
     * otherwise false.
     */
    @Override
    public boolean logScreen() {
        if (slidePageComponent != null) {
            slidePageComponent.refreshModuleView();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Menu ids map to the home screen's indices: all 0, nearby 1, category 2, car 3, mine 4.
        switch (checkedId) {
            case R.id.home_all_rb:
                checkedIndex = 0;
                break;
            case R.id.home_category_rb:
                checkedIndex = 2;
                break;
            case R.id.home_nearby_rb:
                checkedIndex = 1;
                break;
            case R.id.home_car_rb:
                checkedIndex = 3;
                break;
            case R.id.home_mine_rb:
                checkedIndex = 4;
                break;
        }
        // Every change of checked menu entry starts HomeActivity without a transition animation,
        // with the chosen index under show_home_fragment.
        pushActivity(new Intent(getActivity(), HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("show_home_fragment", checkedIndex));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_record);
        // The title comes from a string resource and is set after the content view.
        setTitle(getResources().getString(R.string.tv_shopping_record));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
