/*
 * A search bar component for a store page, built around a wrapped search view whose current
 * condition is a StoreSearchConditionData carrying the store name for the hint. initData installs
 * a condition with an empty name, and setStoreName later changes that same object and reapplies
 * it. initListener wires the buttons to onClick and routes search view callbacks by type: a store
 * condition goes to SearchListener, a SearchStoreData opens the merchant results screen, and a
 * general condition opens a separate results page. Notification count events update the badge
 * beside the mailbox button.
 */
package com.yahoo.hkdeals.ui.store;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.internal.OnSearchStatueListener;
import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.model.response.SearchStoreData;
import com.yahoo.hkdeals.notification.NotificationCountEvent;
import com.yahoo.hkdeals.ui.category.SearchMerchantsResultActivity;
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

public class StoreSearchComponent extends BaseComponent implements View.OnClickListener {

    private SearchListener searchListener;
    /**
     * Extra analytics parameter attached to the mailbox and search click events; null when the
     * two-argument constructor is used.
     */
    private Object eventParam;
    private OnSearchStatueListener statusListener;
    private LeftClickListener leftClickListener;
    public boolean keyChandeClose =false;
/**
 * Created in initData and reused by setStoreName, so setStoreName needs initData to have run
 * first.
 */
private StoreSearchConditionData conditionData;
    /**
     * 左侧按钮
     */
    @BindView(R.id.comp_search_left_bt) ImageView leftBt;
    /**
     * 右侧按钮
     */
    @BindView(R.id.navigation_notification_num_fl) RelativeLayout rightBt;
    /**
     * 清除按钮
     */
    @BindView(R.id.comp_search_clear_bt) ImageView clearBt;
    /**
     * 點擊搜索
     */
    @BindView(R.id.comp_search_layout) View searchLayout;
    @BindView(R.id.comp_search_fl) View searchFl;
    /**
     * 通知数量
     */
    @BindView(R.id.navigation_car_num_tv) TextView notificationNum;
    /**
     * 新搜索框
     */
    @BindView(R.id.m_search_mnc) SearchViewWrapper mSearchMnc;

    StoreSearchComponent(BasicActivity activity, View inflatedView) {
        this(activity, inflatedView, null);
    }

    StoreSearchComponent(BasicActivity activity, View inflatedView, Object eventParam) {
        super(activity, inflatedView);
        this.eventParam = eventParam;
    }
    public SearchViewWrapper getSearchView() {
        return mSearchMnc;
    }

    /* ----------------
     * life cycle
     * ---------------- */
    @Override
    public int onCreate() {
        return R.layout.comp_search_store;
    }

    @Override
    public void initComp() {
        // Every @BindView field stays null until this binding runs against the component's view.
        ButterKnife.bind(this, view);
    }

    @Override
    public void initData() {
        // With an empty store name the hint reads only the prefix "搜尋".
        conditionData = new StoreSearchConditionData();
        conditionData.setStoreName("");
        setSearchCondition(conditionData);
    }

    @Override
    public void initListener() {
        leftBt.setOnClickListener(this);
        rightBt.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        clearBt.setOnClickListener(this);
        mSearchMnc.setSearchPerformListener(new MNCSearchView.IMNCSearchPerformListener() {
            @Override
            public void showCustomPage(Object search_text) {
                // The search view hands back an Object, so the kind of search is chosen by its
                // runtime type.
                if (search_text instanceof StoreSearchConditionData) {
                    StoreSearchConditionData conditionData = (StoreSearchConditionData) search_text;
                    // The submitted condition becomes current before its keyword is passed on, so
                    // the bar keeps showing it.
                    setSearchCondition(conditionData);
                    if (searchListener != null) {
                        searchListener.onClick(conditionData.getKeyword());
                    }
                } else if (search_text instanceof SearchStoreData) {
                    startSearchResult((SearchStoreData) search_text);
                }
            }

            @Override
            public void showSearchPage(MNCSearchConditionData mncSearchConditionData) {
                // A general search opens its own results activity with the condition under
                // "search_condition" instead of going through SearchListener.
                Intent searchIntent = new Intent(activity, MonocleSRPActivity.class);
                searchIntent.putExtra("search_condition", mncSearchConditionData);
                activity.startActivity(searchIntent);
            }
        });
        mSearchMnc.setStatusListener(status -> {
            if (statusListener != null) {
                // Editing maps to true and every other status maps to false.
                statusListener.OnStatueChange(mSearchMnc, status == MNCSearchViewStatus.Editing);
            }
        });

        mSearchMnc.setTrackingParams(
                new MNCTrackingParams.Builder().setSpaceId("store_main", 964445330L).build());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 左侧按钮
            case R.id.comp_search_left_bt:
                if (leftClickListener !=null){
                    leftClickListener.onClick();
                }
                break;

            // 右侧按钮
            case R.id.navigation_notification_num_fl:
                I13nUtil.logForAnalytics(
                        new I13nUtil.I13nPayloadBuilder(0).setEventName("common_mbox_click")
                                .setParam(eventParam)
                                .build());
                // The mailbox opens only for a logged-in account; otherwise sign-in starts
                // instead.
                if (AccountManager.getInstance().isLogin()) {
                    activity.pushActivity(MboxActivity.class);
                } else {
                    AccountManager.getInstance().signIn(activity);
                }
                break;

            // 清除按钮
            case R.id.comp_search_clear_bt:
                // The clear button only hides itself here.
                clearBt.setVisibility(View.GONE);
                break;

            // The search area click is only logged to analytics.
            case R.id.comp_search_layout:
                I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(0).setEventName("common_search_click").setParam(eventParam).build());
                break;

            default:
                break;
        }
    }

    public void setKeyListener(SearchKeyChangeListener keyChangeListener) {
    }
    public void setClickListener(SearchClickListener clickListener) {
    }

    void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }
    void setLeftClickListener(LeftClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }
    @Subscribe
    public void onEventMainThread(NotificationCountEvent event) {
        int notification_num = event.getCount();
        notificationNum.setText(notification_num > 99 ? "99+" : String.valueOf(notification_num));
        notificationNum.setVisibility(notification_num == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    public void setKeyListenerClosed(boolean flag) {
        this.keyChandeClose = flag;
    }

    /**
     * 设定搜索条件
     *
     * @param conditionData 搜索条件
     */
    public void setSearchCondition(MNCConditionData conditionData) {
        // Guards against calls made before binding, when mSearchMnc is still null; such a call
        // changes nothing.
        if (mSearchMnc != null) {
            mSearchMnc.setCurrentCondition(conditionData);
        }
    }

    /**
     * Changes the name in the shared condition and reapplies it, so "ABC" makes the hint "搜尋ABC".
     */
    void setStoreName(String storeName) {
        conditionData.setStoreName(storeName);
        setSearchCondition(conditionData);
    }

    private void startSearchResult(SearchStoreData query) {

        Intent intent = new Intent();
        intent.setClass(this.activity, SearchMerchantsResultActivity.class);
        // Only the keyword of the nested condition is passed on to the results screen.
        intent.putExtra("search_key", query.searchConditionData.getKeyword());
        activity.startActivity(intent);
        // Slide animations are applied right after starting the results screen.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public interface SearchListener {
        void onClick(String key);

    }
    public interface LeftClickListener {
        void onClick();
    }
    public interface SearchClickListener {
        void onClick();
    }

    public interface SearchKeyChangeListener {
        void onKeyChanged(String key);
    }
}
