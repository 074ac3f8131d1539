/*
 * Search-bar component that binds header views around a search view and routes user actions.
 * Submitting a search opens the results activity with the condition; a store suggestion opens
 * merchant results. The mailbox button opens the mailbox or sign-in, and the left button either
 * closes the activity or leaves editing. initComp must run before initListener, since listeners
 * attach to bound fields. The search view's edit status decides which of the left and search
 * buttons shows, and is forwarded to an optional listener; a subscribed count event updates the
 * notification badge.
 */
package com.yahoo.hkdeals.ui.category;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.internal.OnSearchStatueListener;
import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.model.response.SearchStoreData;
import com.yahoo.hkdeals.notification.NotificationCountEvent;
import com.yahoo.hkdeals.ui.category.change.MonocleSRPActivity;
import com.yahoo.hkdeals.ui.home.MboxActivity;
import com.yahoo.hkdeals.ui.view.SearchViewWrapper;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.mobile.client.android.monocle.model.MNCSearchViewStatus;
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCConditionData;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData;
import com.yahoo.mobile.client.android.monocle.view.MNCSearchView;

import de.greenrobot.event.Subscribe;

public class SearchComponent extends BaseComponent implements View.OnClickListener {
    @BindView(R.id.comp_search_layout)
    View searchLayout;
    @BindView(R.id.comp_search_left_bt)
    ImageView leftBt;
    @BindView(R.id.navigation_notification_num_fl)
    RelativeLayout rightBt;
    @BindView(R.id.comp_search_clear_bt)
    ImageView clearBt;
    @BindView(R.id.comp_search_bt)
    ImageView searchBt;
    @BindView(R.id.m_search_mnc)
    SearchViewWrapper mSearchMnc;
    @BindView(R.id.navigation_car_num_tv)
    TextView notificationNum;
    @BindView(R.id.comp_search_fl)
    View searchFl;

    /**
     * When true, the left button pops the activity instead of leaving edit mode.
     */
    private boolean closeModel;
    private LeftClickListener leftClickListener;
    private AccountManager accountManager;
    private OnSearchStatueListener searchStatusListener;

    /**
     * Only written through setKeyListenerClosed.
     */
    public boolean keyChandeClose=false;

    /**
     * Attached to both click analytics events; it is null unless the three-argument constructor is
     * used.
     */
    private Object analyticsParam;

    public SearchComponent(BasicActivity activity, View view) {
        this(activity,view,null);
    }
    public SearchComponent(BasicActivity activity, final View view,Object param) {
        super(activity, view);
        this.analyticsParam = param;
    }

    /**
     * analyticsParam stays null with this constructor.
     */
    public SearchComponent(BasicActivity activity, int layoutID) {
        super(activity, layoutID);
    }

    /**
     * Only logs the key; the search field is not changed.
     */
    public void completeKey(String key) {
        Lg.print("picher", "设置输入框内容：" + key);
    }

    /**
     * 获取搜索栏view
     */
    public SearchViewWrapper getSearchView() {
        return mSearchMnc;
    }

    /**
     * Swaps to the search icon; showLeftBt does the reverse.
     */
    public void hideLeftBt() {
        leftBt.setVisibility(View.GONE);
        searchBt.setVisibility(View.VISIBLE);
    }

    @Override
    public void initComp() {
        // Binding must come first, since setSearchCondition skips the update while mSearchMnc is
        // null.
        ButterKnife.bind(this, view);
        setSearchCondition(new MNCSearchConditionData());
    }

    @Override
    public void initData() {}

    @Override
    public void initListener() {
        leftBt.setOnClickListener(this);
        rightBt.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        searchBt.setOnClickListener(this);
        clearBt.setOnClickListener(this);
        mSearchMnc.setSearchPerformListener(new MNCSearchView.IMNCSearchPerformListener() {
            @Override
            public void showSearchPage(MNCSearchConditionData data) {
                //页面跳转
                Intent intent = new Intent();
                // The condition travels as the "search_condition" extra and is written back into
                // the bar so it still shows the query.
                intent.setClass(activity, MonocleSRPActivity.class);
                intent.putExtra("search_condition", data);
                activity.pushActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                setSearchCondition(data);
            }

            @Override
            public void showCustomPage(Object data) {
                // Custom payloads of any other type are ignored.
                if (data instanceof SearchStoreData) {
                    startMerchantSearch((SearchStoreData) data);
                }
            }
        });

        //监听搜索栏状态
        mSearchMnc.setStatusListener(status -> {
            // Editing shows the left button and hides the search icon; every other status does the
            // opposite.
            if (searchStatusListener != null) {
                searchStatusListener.OnStatueChange(mSearchMnc,status == MNCSearchViewStatus.Editing);
            }
            leftBt.setVisibility(status == MNCSearchViewStatus.Editing ? View.VISIBLE: View.GONE);
            searchBt.setVisibility(status == MNCSearchViewStatus.Editing ? View.GONE : View.VISIBLE);
        });
        //设置埋点参数
        mSearchMnc.setTrackingParams(new MNCTrackingParams.Builder().setSpaceId("search_start", 964445228L).build());
    }


    @Override
    public void onClick(View v) {

        // AccountManager is fetched lazily on the first click and reused after that.
        if (accountManager == null) {
            accountManager = AccountManager.getInstance();
        }
        switch (v.getId()) {
            case R.id.comp_search_left_bt:
                setLeftBtClick();
                break;
            case R.id.navigation_notification_num_fl:
                // The tap is logged before the login check, so it counts whether the mailbox or
                // sign-in follows.
                I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(0L)
                        .setEventName("common_mbox_click")
                        .setParam(analyticsParam)
                        .build());

                if (accountManager.isLogin()) {
                    activity.pushActivity(MboxActivity.class);
                } else {
                    accountManager.signIn(activity);
                }
                break;
            case R.id.comp_search_layout:

                I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(0L)
                        .setEventName("common_search_click")
                        .setParam(analyticsParam)
                        .build());
                break;
            case R.id.comp_search_clear_bt:
                // Only hides the clear button itself.
                clearBt.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(NotificationCountEvent event) {
        int count = event.getCount();
        // Counts above 99 show "99+", e.g. 150 → "99+"; zero hides the badge but keeps its space,
        // since it is INVISIBLE rather than GONE.
        notificationNum.setText(count > 99 ? "99+" : String.valueOf(count));
        notificationNum.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    public void setBackgroundSource(int backgroundSource) {
        searchFl.setBackgroundResource(backgroundSource);
    }

    /**
     * setClickListener, setFlag, setFromTag and setKeyListener have empty bodies, so their
     * arguments have no effect.
     */
    public void setClickListener(final SearchClickListener listener) {
    }

    public void setFlag(boolean login) {
    }

    public void setFromTag(int from) {
    }

    public void setIsCloseModel(boolean isCloseModel) {
        closeModel = isCloseModel;
    }

    public void setKeyListener(final SearchKeyChangeListener listener) {
    }

    public void setKeyListenerClosed(boolean isClosed) {
        keyChandeClose = isClosed;
    }

    /**
     * In close mode the activity is popped. Otherwise the listener runs first, then the buttons
     * swap back, focus leaves the search view and the view handles back.
     */
    public void setLeftBtClick() {
        if (closeModel) {
            activity.popActivity();
        } else {
            if (leftClickListener != null) {
                leftClickListener.onClick();
            }
            hideLeftBt();
            setFlag(false);
            mSearchMnc.clearFocus();
            mSearchMnc.handleBackPressed();
        }
    }

    public void setLeftClickListener(LeftClickListener listener) {
        leftClickListener = listener;
    }

    /**
     * 设置搜索栏状态监听
     * @param listener
     */
    public void setSearchBarStatueListener(OnSearchStatueListener listener){
        searchStatusListener=listener;
    }

    public void setSearchCondition(MNCConditionData data) {
        // Either null skips the update; initComp relies on this guard when the view is not yet
        // bound.
        if (mSearchMnc != null && data != null) {
            mSearchMnc.setCurrentCondition(data);
        }
    }

    /**
     * There is no null guard here, so this needs initComp to have bound mSearchMnc.
     */
    public void setTrackingParams(MNCTrackingParams trackingParams) {
        mSearchMnc.setTrackingParams(trackingParams);
    }

    public void showLeftBt() {
        leftBt.setVisibility(View.VISIBLE);
        searchBt.setVisibility(View.GONE);
    }

    @Override
    public int onCreate() {
        return R.layout.comp_search;
    }

    /**
     * 跳转商家搜索结果页
     */
    private void startMerchantSearch(SearchStoreData searchStoreData) {
        // Unlike showSearchPage, this uses startActivity directly and passes only the keyword as
        // "search_key".
        Intent intent = new Intent();
        intent.setClass(activity, SearchMerchantsResultActivity.class);
        intent.putExtra("search_key", searchStoreData.searchConditionData.getKeyword());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public interface SearchClickListener {
        public void onClick();
    }

    public interface SearchKeyChangeListener {
        public void onKeyChanged(String text);
    }

    public interface LeftClickListener {
        public void onClick();
    }
}
