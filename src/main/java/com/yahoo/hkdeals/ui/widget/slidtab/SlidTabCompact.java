/*
 * A component that pairs a sliding tab row with a ViewPager of three pages: introduction, payment
 * and pickup, and rules, each created on first use. setData stores the product and fills the first
 * page at once, and the page-change listener fills the newly selected page from the stored
 * product. The scroll layout passed in tracks whichever page is current, so its helper is
 * repointed on every page change. initComp has to run before the other methods, because it builds
 * the page list and the adapter.
 */
package com.yahoo.hkdeals.ui.widget.slidtab;

import android.view.View;
import android.widget.ScrollView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.ProductResponse;
import com.yahoo.hkdeals.ui.view.ScrollableHelper;
import com.yahoo.hkdeals.ui.view.ScrollableLayout;
import com.yahoo.hkdeals.ui.view.SlidingTabLayout;
import com.yahoo.hkdeals.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SlidTabCompact extends BaseComponent {

    @BindView(R.id.id_tab)
    SlidingTabLayout mTabLayout;
    @BindView(R.id.id_view_pager)
    ViewPager mViewPager;
    @BindView(R.id.top_cv)
    CardView mTopCv;

    /**
     * Built in initComp in a fixed order; positions 0, 1 and 2 are cast to specific fragment types
     * further down, so the order must match those casts.
     */
    private List<PagerItem> pagerItems;
    private ScrollableLayout scrollableLayout;

    public List<PagerItem> getTabList() {
        return pagerItems;
    }

    /**
     * Stays null until setData; while it is null, page changes neither fill nor rescroll pages.
     */
    private ProductResponse productResponse;

    public ScrollableHelper.ScrollableContainer getCurrentFragment() {
        if (CollectionUtils.isNotEmpty(pagerItems))
            return pagerItems.get(getCurrentPosition()).getFragment();
        return null;
    }

    public int getCurrentPosition(){
        return mViewPager.getCurrentItem();
    }

    public SlidTabCompact(BasicActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public int onCreate() {
        return R.layout.comp_slid_tab;
    }

    @Override
    public void initComp() {
        ButterKnife.bind(this, view);
        pagerItems = new ArrayList<>();
        pagerItems.add(new PagerItem("商品介紹", FragmentFactory.INTRODUCE_FRAGMENT));
        pagerItems.add(new PagerItem("付款取貨", FragmentFactory.PAY_STYLE_FRAGMENT));
        pagerItems.add(new PagerItem("細則", FragmentFactory.TREASURE_RULE_FRAGMENT));
        TabPagerAdapter fragmentPagerAdapter = new TabPagerAdapter(activity.getSupportFragmentManager());
        mViewPager.setAdapter(fragmentPagerAdapter);
        // A limit of 3 keeps up to three pages on each side of the current one, which with three
        // pages keeps all of them alive from any position.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setViewPager(mViewPager);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Page changes are skipped until both the page list and the product are present.
                if (!CollectionUtils.isNotEmpty(pagerItems) || productResponse == null) {
                    return;
                }

                if (pagerItems.get(position) != null) {
                    // The scroll helper is pointed at the new page and that page scrolls back to
                    // the top; the cast assumes its scrollable view is a ScrollView.
                    scrollableLayout.getHelper().setCurrentScrollableContainer(pagerItems.get(position).getFragment());
                    ((ScrollView) pagerItems.get(position).getFragment().getScrollableView()).smoothScrollTo(0, 0);

                }

                // Each case fills its own page, and the data is pushed again on every selection,
                // not only the first.
                switch (position) {
                    case 0:
                        GatherFragment gatherFragment = (GatherFragment) pagerItems.get(0).getFragment();
                        Lg.print("webber", "設置數據");
                        gatherFragment.setData(productResponse);

                        if(!productResponse.isSelling()){
                            gatherFragment.hideRecommend();
                        }
                        break;
                    case 1:
                        PayStyleFragment payStyleFragment = (PayStyleFragment) pagerItems.get(1).getFragment();
                        payStyleFragment.setPayMethod(productResponse.paymentMethods);
                        payStyleFragment.setLocation(productResponse.locations, productResponse.deliveryText);
                        // Deals products show the delivery text as their rule, while other
                        // products show the shipping info list.
                        if(productResponse.isDeals()){
                            payStyleFragment.setDealsRuleData(productResponse.deliveryText);
                        }else{
                            payStyleFragment.setStoreRuleData(productResponse.shippingInfo);
                        }
                        break;
                    case 2:

                        TreasureRuleFragment treasureRuleFragment = (TreasureRuleFragment) pagerItems.get(2).getFragment();
                        treasureRuleFragment.setData(productResponse.disclaimer);
                        break;
                    default:
                        break;
                }


            }


        });

    }

    public SlidingTabLayout getSlidTabLayout() {
        return mTabLayout;
    }

    public void setSmoothTo(View view) {
        int index = getSlidTabLayout().indexOfChild(view);


        // On the first page, the tapped tab's index among the tab row's children picks a section
        // to scroll to: 0 for buy point, 1 for pay method, 2 for rules. On any other page a tap
        // just scrolls the current page to the top.
        if (getCurrentPosition() == 0) {
            GatherFragment gatherFragment = (GatherFragment) pagerItems.get(0).getFragment();
            switch (index) {
                case 0:

                    gatherFragment.getScrollableView().smoothScrollTo(0, gatherFragment.getBuyPointView().getTop());

                    break;
                case 1:

                    gatherFragment.getScrollableView().smoothScrollTo(0, gatherFragment.getPayMethodView().getTop());


                    break;
                case 2:


                    gatherFragment.getScrollableView().smoothScrollTo(0, gatherFragment.getRuleView().getTop());

                    break;
                default:
                    break;

            }

        } else {

            ((ScrollView) getCurrentFragment().getScrollableView()).smoothScrollTo(0, 0);
        }


    }

    public View getSlidTabView(int i) {

        // Only the first page maps section numbers 1 to 3 to views; for any other page or number,
        // the component's own root view is returned.
        if (getCurrentPosition()==0 && pagerItems.get(0) != null) {
            GatherFragment fragment = (GatherFragment) pagerItems.get(0).getFragment();

            switch (i) {
                case 1:
                    //商品介绍
                    return fragment.getIntroduceView();

                case 2:
                    //付款取货
                    return fragment.getPayMethodView();

                case 3:
                    //细则
                    return fragment.getRuleView();


            }

        }


        return view;
    }

    public CardView getSildeTabIndicator() {
        return mTopCv;
    }

    public void setScrollableLayout(ScrollableLayout scrollableLayout) {
        this.scrollableLayout = scrollableLayout;
        // Sets the current page's fragment so scrolling follows the visible page from the start;
        // the page listener keeps it updated afterwards.
        this.scrollableLayout.getHelper().setCurrentScrollableContainer(getCurrentFragment());
    }

    public void setOnTabItemClickListener(View.OnClickListener listener) {
        mTabLayout.setTabLayoutClickListener(listener);
    }

    public void setViewPager() {
        mTabLayout.setViewPager(mViewPager);
    }

    public void setData(ProductResponse o) {

        this.productResponse = o;

        // Only the first page is filled here; pages 1 and 2 get their data when they are selected.
        GatherFragment gatherFragment = (GatherFragment) pagerItems.get(0).getFragment();
        gatherFragment.setData(productResponse);

        if(!productResponse.isSelling()){
            gatherFragment.hideRecommend();
        }

    }

    public ViewPager getViewPager() {
        return mViewPager;
    }


    /**
     * The adapter reads the shared page list, so the count, fragments and tab names all follow its
     * order; fragments come from each item's cache.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabItemName {


        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pagerItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pagerItems.get(position).getFragment();
        }

        @Override
        public String getTabName(int position) {
            return pagerItems.get(position).getTitle();
        }
    }


}
