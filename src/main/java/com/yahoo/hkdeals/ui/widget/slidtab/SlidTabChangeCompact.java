/*
 * A component that shows one combined fragment holding every product section in a single scroll
 * view, with an anchor tab row above it. initComp binds the views, adds the combined fragment into
 * the introduce frame and sets the tab titles. The other methods delegate to that fragment, so
 * they depend on initComp having run. A tap on a tab smooth-scrolls the scroll view to the top
 * edge of the matching section.
 */
package com.yahoo.hkdeals.ui.widget.slidtab;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.ProductResponse;
import com.yahoo.hkdeals.ui.view.AnchorLayout;
import com.yahoo.hkdeals.ui.view.ScrollableLayout;

import java.util.List;

public class SlidTabChangeCompact extends BaseComponent {

    @BindView(R.id.id_introduce)
    FrameLayout idIntroduce;


    public List<String> tabList;


    private GatherFragment gatherFragment;
    @BindView(R.id.slid_tab_title_ll)
    AnchorLayout mTabLl;
    private ProductResponse productData;

    public SlidTabChangeCompact(BasicActivity activity, View view) {
        super(activity, view);
    }


    @Override
    public int onCreate() {
        return R.layout.comp_slid_change_tab;
    }


    /**
     * Index 0 is the buy-point section, 1 is the introduction, 2 is the pay method and 3 is the
     * rules; any other index returns null.
     */
    public View getChildViewAt(int i) {
        View child = null;

        switch (i) {
            case 0:
                child = gatherFragment.getBuyPointView();
                break;
            case 1:
                //商品介绍
                child = gatherFragment.getIntroduceView();
                break;
            case 2:

                child = gatherFragment.getPayMethodView();
                break;
            case 3:

                //细则
                child = gatherFragment.getRuleView();
                break;
            default:
                break;
        }
        return child;
    }

    @Override
    public void initComp() {
        ButterKnife.bind(this, view);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        gatherFragment = new GatherFragment();
        // The anchor row is handed to the fragment before the transaction is committed.
        gatherFragment.setAnchorLayout(mTabLl);
        ft.add(R.id.id_introduce, gatherFragment, GatherFragment.class.getSimpleName());
        // commit only schedules the add, so the fragment's views may not exist yet when this
        // returns.
        ft.commit();

        //设置tab标题
        mTabLl.setTabTitle(activity.getResources().getStringArray(R.array.slid_tab_title));
    }


    @Override
    public void initData() {

    }

    @Override
    public void initListener() {


    }


    public ScrollView getScrollableView() {

        if (gatherFragment != null) {
            // The cast holds only if the fragment's scrollable view is a ScrollView; before
            // initComp creates the fragment this returns null.
            return (ScrollView) gatherFragment.getScrollableView();
        }

        return null;

    }

    public void setScrollableLayout(ScrollableLayout scrollableLayout) {
        // Registers the combined fragment as the container that the scroll helper tracks.
        scrollableLayout.getHelper().setCurrentScrollableContainer(gatherFragment);
    }

    public AnchorLayout getSlidTabLayout() {
        return mTabLl;
    }


    public void setSmoothTo(View view) {

        // The tapped view's position among the tab row's children picks the target: 0 scrolls to
        // buy point, 1 to pay method and 2 to rules, while other positions do nothing.
        int index = getSlidTabLayout().indexOfChild(view);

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


    }


    /**
     * 添加tab监听
     *
     * @param listener
     */
    public void setTabClickListener(AnchorLayout.TabItemClickListener listener) {
        mTabLl.setOnTabItemClickListener(listener);
    }


    public void setData(ProductResponse o) {

        // Only the first product response is kept; later calls return early.
        if (productData != null) {
            return;
        }
        productData = o;

        if (gatherFragment != null) {


            gatherFragment.setData(o);

            // A CLOSED status hides the recommendation section.
            if(o.status.equals("CLOSED")){
                gatherFragment.hideRecommend();
            }

        }


    }

    public void seti13nParams(ProductResponse productResponse, long startTime, String product_key) {
        if (gatherFragment != null)
            gatherFragment.seti13nParams(productResponse, startTime, product_key);
    }
}
