/*
 * Wires a ListView inside a SwipeRefreshLayout to a caller's IListViewComponent: pull-to-refresh
 * calls onRefresh, and the scroll-driven AutoLoadListener calls nextPage. initComp finds the views
 * and attaches the loading footer, and initListener installs both listeners, so methods that touch
 * them need those steps done first. Two footers, a loading view and an end-of-list view, are added
 * and removed through flags that keep each from being attached twice. After data arrives,
 * onComplete stops the spinner and drops the loading footer.
 */
package com.yahoo.hkdeals.ui.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.BasicAdapter;
import cn.pelsanex.core.base.BaseComponent;
import cn.pelsanex.core.ui.listener.AutoLoadListener;

import com.yahoo.hkdeals.R;

/**
 * listview 逻辑封装
 */

public class MyListviewComp extends BaseComponent {

    private AutoLoadListener autoLoadListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    public ListView listview;
    private IListViewComponent listener = null;
    /**
     * Starts true because initComp attaches the loading footer before any other call.
     */
    private boolean footerShown = true;
    private boolean lastViewShown = false;
    private View loadingView;
    private View lastView;


    public MyListviewComp(BasicActivity basicActivity, int container) {
        super(basicActivity, container);
    }

    public MyListviewComp(BasicActivity basicActivity, View contentView) {
        super(basicActivity, contentView);
    }

    public void setAdapter(BasicAdapter adapter) {
        listview.setAdapter(adapter);
    }

    public void setListener(IListViewComponent listener) {
        this.listener = listener;
    }

    public interface IListViewComponent {
        void onRefresh();

        void nextPage();
    }


    @Override
    public void initComp() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.comp_my_list_swipe_layout);
        listview = (ListView) findViewById(R.id.comp_my_list_view);
        loadingView = activity.inflater.inflate(R.layout.loadding, null);
        lastView = activity.inflater.inflate(R.layout.last_view,null);
        // Passing false for isSelectable keeps the footer from acting as a selectable list item.
        listview.addFooterView(loadingView, null, false);
        swipeRefreshLayout.canScrollVertically(130);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color1);
    }

    @Override
    public void initListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        autoLoadListener = new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {
            @Override
            public void nextPage() {
                if (listener != null) {
                    listener.nextPage();
                }
            }
        }, false);
        listview.setOnScrollListener(autoLoadListener);
    }

    @Override
    public void initData() {

    }

    @Override
    public int onCreate() {
        // The layout returned here must contain comp_my_list_swipe_layout and comp_my_list_view,
        // which initComp casts to their types.
        return R.layout.comp_my_listview;
    }

    /**
     * 设置progress view offset，例如设置一个toolbar的高度位置
     *
     * @param start
     * @param end
     */
    public void setProgressViewOffset(int start, int end) {
        swipeRefreshLayout.setProgressViewOffset(false, start, end);
    }

    public void onComplete() {
        // Only the loading footer is removed; the end-of-list view stays until removeLastViewPage.
        swipeRefreshLayout.setRefreshing(false);
        removeFooterView();
    }

    public void doRefersh() {
        // Posting queues the work on the view's message queue. setRefreshing(true) alone does not
        // fire OnRefreshListener, so the listener is called directly.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRefresh();
                }
                swipeRefreshLayout.setRefreshing(true);

            }
        });
    }

    public void addFooterView() {
        // The footer is added only when the flag says it is not showing, so repeated calls are
        // harmless.
        if (!footerShown) {
            listview.addFooterView(loadingView, null, false);
        }
        footerShown = true;
    }

    public void removeFooterView() {
        if (footerShown) {
            listview.removeFooterView(loadingView);
        }
        footerShown = false;
    }
    public void addLastViewPage(){
        if(!lastViewShown){
            listview.addFooterView(lastView, null, false);
        }
        lastViewShown = true;
    }
    public void removeLastViewPage(){
        if(lastViewShown){
            listview.removeFooterView(lastView);
        }
        lastViewShown = false;
    }
    public void addHeadView(View header){
        listview.addHeaderView(header);
    }

    public IListViewComponent getListener() {
        return listener;
    }

    /**
     * 是否可以加载更多
     */
    public void setCanLoadMore(boolean canLodding) {
        // Before initListener has run there is no AutoLoadListener, and the call does nothing.
        if (autoLoadListener != null) {
            autoLoadListener.setCanLodding(canLodding);
        }
    }

    /**
     * listview分割线
     */
    public void setDevider(int dpx,int color){
      // color is a packed ARGB int, and dpx is in dp and converted to pixels by the activity.
      listview.setDivider(new ColorDrawable(color));
      listview.setDividerHeight(activity.dip2px(dpx));
    }




}
