/*
 * Shows three welcome pages in a swipeable pager with a dot indicator, and a button that records
 * the welcome as seen and opens the home screen. initComp binds the views, initData builds the
 * fragment list and connects adapter, pager and indicator, and initListener hooks up the button.
 * The last two use bound views, so binding must happen before them.
 */
package com.yahoo.hkdeals.ui.home.flipper;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;
import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.ui.home.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class FlipperActivity extends NActivity implements View.OnClickListener {

    @BindView(R.id.flipper_vp)
    ViewPager flipperVp;
    @BindView(R.id.flipper_cpi)
    CirclePageIndicator flipperCpi;
    @BindView(R.id.enter_main_bt)
    Button enterMainBt;

    private List<Fragment> fragments;
    private FlipperAdapter adapter;

    @Override
    protected void initComp() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        fragments = new ArrayList<>();
        fragments.add(new WelcomeFirstFragment());
        fragments.add(new WelcomeSecondFragment());
        fragments.add(new WelcomeThirdFragment());
        adapter = new FlipperAdapter(getSupportFragmentManager(), fragments);

        flipperVp.setAdapter(adapter);

        // CirclePageIndicator throws if the pager has no adapter yet, so the adapter is set first.
        flipperCpi.setViewPager(flipperVp);

        flipperCpi.setRadius(dip2px(4.0F));
        flipperCpi.setStrokeWidth(0);
        // Opaque ARGB colours for the unselected dots and for the current page's dot.
        flipperCpi.setPageColor(0xffe6e6e6);
        flipperCpi.setFillColor(0xfff46c25);
    }

    @Override
    protected void initListener() {
        enterMainBt.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        // Hides the navigation bar inherited from NActivity.
        navigationBar.hidden();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The key is the package name followed by a fixed suffix, and it is stored before
        // navigating away.
        SharedPrefManager.putBoolean(getPackageName() + "is_flipped", true);
        pushActivity(HomeActivity.class, true);
    }
}
