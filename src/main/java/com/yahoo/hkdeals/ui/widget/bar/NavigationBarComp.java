/*
 * Builds a five-tab bottom navigation bar with a badge on the cart tab, and forwards tab
 * selections to one registered TabListener. initComp looks up the bar and creates the tabs and the
 * shared cartBadge field. initListener registers this component as the bar's tab listener.
 * setCartItemNum later updates that badge. Reselect and unselect events are only logged.
 */
package com.yahoo.hkdeals.ui.widget.bar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;
import cn.pelsanex.toolkit.Lg;

import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.yahoo.hkdeals.R;

public class NavigationBarComp extends BaseComponent implements BottomNavigationBar.OnTabSelectedListener {

    private BottomNavigationBar navigationBar;
    private TabListener tabListener;
    /**
     * Created in initComp and attached to the cart tab. It is null until then, so setCartItemNum
     * checks it before each use.
     */
    private TextBadgeItem cartBadge;

    public NavigationBarComp(BasicActivity baseActivity, View view) {
        super(baseActivity, view);
    }

    @Override
    public void initComp() {
        navigationBar = (BottomNavigationBar) findViewById(R.id.bottom_bar);
        // Tabs take positions in the order they are added: home 0, nearby 1, category 2, cart 3
        // and mine 4. These are the indexes passed to onTabSelected.
        BottomNavigationItem cartTab = new BottomNavigationItem(R.drawable.home_radio_bt_car, R.string.menu_panel_shopping_car);
        cartBadge = new TextBadgeItem().setBackgroundColor(Color.RED).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        cartTab.setBadgeItem(cartBadge);
        // The chain ends with initialise, which builds the tabs from the items added before it, so
        // every addItem call must come first.
        navigationBar.setMode(BottomNavigationBar.MODE_FIXED)
                .setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC)
                .setActiveColor(R.color.colorAccent)
                .setInActiveColor(R.color.text_color)
                .setBarBackgroundColor(R.color.white)
                .addItem(new BottomNavigationItem(R.drawable.home_radio_bt_recent, R.string.menu_panel_home))
                .addItem(new BottomNavigationItem(R.drawable.home_radio_bt_fav, R.string.menu_panel_nearby))
                .addItem(new BottomNavigationItem(R.drawable.home_radio_bt_catgory, R.string.menu_panel_category))
                .addItem(cartTab)
                .addItem(new BottomNavigationItem(R.drawable.home_radio_bt_mine, R.string.menu_panel_mine))
                .initialise();
    }

    @Override
    public void initListener() {
        navigationBar.setTabSelectedListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public int onCreate() {
        return R.layout.layout_bottom_navigation_bar;
    }

    @Override
    public void onTabReselected(int position) {
        Lg.print(TAG, "onTabReselected:" + position);
    }

    @Override
    public void onTabSelected(int position) {
        // With no listener registered, selections are dropped. The bar itself is passed as the
        // view argument.
        if (tabListener != null) {
            tabListener.onTabSelected(navigationBar, position);
        }
    }

    @Override
    public void onTabUnselected(int position) {
        Lg.print(TAG, "onTabUnselected:" + position);
    }


    /**
     * num must be "99+" or a decimal integer string, otherwise parseInt throws. Only exactly "0"
     * hides the cart badge; "00" leaves it visible.
     */
    public void setCartItemNum(String num) {
        if (num.equals("0")) {
            if (cartBadge != null) cartBadge.hide();
        } else {
            if (cartBadge != null) cartBadge.show();
        }
        // For example, "150" first shows the badge, then parses to 150, which exceeds 99, so the
        // badge reads "99+". A null num throws at the first equals call.
        if (!num.equals("99+") && Integer.parseInt(num) > 99) {
            num = "99+";
        }
        if (cartBadge != null) {
            cartBadge.setText(num);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setTabListener(TabListener l) {
        this.tabListener = l;
    }

    public interface TabListener {
        void onTabSelected(View view, int index);
    }
}
