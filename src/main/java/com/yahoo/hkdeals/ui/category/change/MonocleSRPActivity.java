/*
 * Hosts a product search results screen built on the Monocle search library. onCreate lays out the
 * view, makes the status bar transparent behind a colored spacer, then wires the toolbar, the
 * search view and the listeners, in that order. The intent's "search_condition" extra is shown in
 * the search view and, when present, opens a MonocleSRPFragment whose child back stack holds later
 * searches pushed through pushChildFragment. Back presses go to the search view first, then to
 * that fragment, then to its child stack, before the activity closes. Login requests and favorite
 * results arrive over EventBus between onCreate and onDestroy.
 */
package com.yahoo.hkdeals.ui.category.change;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pelsanex.toolkit.Lg;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.model.response.SearchStoreData;
import com.yahoo.hkdeals.ui.category.SearchMerchantsResultActivity;
import com.yahoo.hkdeals.ui.view.SearchViewWrapper;
import com.yahoo.hkdeals.ui.widget.toast.CustomToast;
import com.yahoo.hkdeals.utils.ThemeUtils;
import com.yahoo.mobile.client.android.monocle.model.MNCSearchViewStatus;
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCConditionData;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData;
import com.yahoo.mobile.client.android.monocle.view.MNCSearchView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class MonocleSRPActivity extends AppCompatActivity implements SearchViewWrapper.OnBackListener {

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private SearchViewWrapper searchView;
    public static final int DEFAULT_PRODUCT_COUNT = 20;
    private FragmentManager fragmentManager;
    /**
     * The one fragment added to R.id.m_content_fl. It stays null when the intent carried no
     * condition, and then back presses fall through to the default handling.
     */
    private MonocleSRPFragment searchFragment;
    private CustomToast toast;
    /**
     * Condition read from the intent in initData; later changes go straight to the search view,
     * not into this field.
     */
    private MNCSearchConditionData searchCondition;

    private ImageView leftButton;           //origin button
    private ImageView leftGrayButton;       //back button in gray background
    private RelativeLayout leftGrayLayout;  //gray background
    private boolean expandable =true;
    private boolean initialFocus = true;

    /**
     * Shows a CustomToast with the given text and passes parY to setParY. The toast is kept in the
     * field and replaced on each call.
     */
    public void favtoast(String text, int parY) {
        toast = CustomToast.makeText(MonocleSRPActivity.this, text);
        toast.setParY(parY);
        toast.show();
    }

    @Override
    public void finish() {
        // Plays the closing animation on every finish, including the ones reached from
        // onBackPressed.
        super.finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        // Reads the platform's hidden status_bar_height dimension by reflection. If any step fails
        // (class, field or resource), the exception is printed and 0 is returned, so callers get
        // no status bar offset.
        int result = 0;//status bar height

        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimenInstance = dimenClass.newInstance();
            int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
            result = getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Must run after setContentView, because every view is looked up in the layout, and initData
     * and initListener rely on these fields. The toolbar becomes the support action bar with its
     * title hidden, since the layout supplies its own back buttons and search view.
     */
    protected void initComp() {
        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        searchView = findViewById(R.id.searchview);
        leftButton = findViewById(R.id.left_bt);
        leftGrayButton = findViewById(R.id.left_bt_gray);
        leftGrayLayout= findViewById(R.id.left_bt_gray_layout);

        ThemeUtils.styleToolBar(getApplicationContext(), toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * The condition is set on the search view even when it is null, but the results fragment is
     * only created when a condition exists.
     */
    protected void initData() {
        Intent intent = getIntent();
        searchCondition = intent.getParcelableExtra("search_condition");
        setSearchCondition(searchCondition);
        searchView.setFocusable(false);
        if (searchCondition != null) {
            showSearchFragment(searchCondition);
            afterInitialSearch();
        }
    }

    private void afterInitialSearch() {
    }

    protected void initListener() {
        // Both back buttons route to onBackPressed, so they share its layered handling.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        leftGrayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        // A custom page is opened only for SearchStoreData, which starts the merchant results
        // screen; other objects are ignored. A new search is pushed as a fresh MonocleSRPFragment
        // onto the results fragment's child stack with no animations (0, 0), and is dropped when
        // no results fragment exists.
        searchView.setSearchPerformListener(new MNCSearchView.IMNCSearchPerformListener() {
            @Override
            public void showCustomPage(Object obj) {
                if (obj instanceof SearchStoreData) {
                    openMerchantResults((SearchStoreData) obj);
                }
            }

            @Override
            public void showSearchPage(MNCSearchConditionData searchCondition) {
                pushChildFragment(MonocleSRPFragment.newInstance(searchCondition), 0, 0);
            }
        });
        searchView.setStatusListener(new MNCSearchView.IMNCSearchViewStatusListener() {
            @Override
            public void onStatusChanged(MNCSearchViewStatus status) {
                // Editing swaps the plain back button for the one on the gray background; every
                // other status swaps them back.
                if(status== MNCSearchViewStatus.Editing){
                    leftButton.setVisibility(View.INVISIBLE);
                    leftGrayLayout.setVisibility(View.VISIBLE);
                    // Editing that starts during setup (the window's first layout giving its
                    // default focus to the input) is closed again after 500 ms, so that focus
                    // does not leave the view in editing mode.
                    if(initialFocus){
                        new Handler().postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                searchView.handleBackPressed();
                            }
                        }, 500);
                    }
                }else{
                    leftGrayLayout.setVisibility(View.GONE);
                    leftButton.setVisibility(View.VISIBLE);
                }

                // Cleared after the first status change of any kind, so only that first one can
                // trigger the delayed close.
                initialFocus = false;
            }
        });
        // Also cleared once setup is over (this runs after the first layout): a later Editing
        // status is the user's own tap and stays.
        searchView.post(new Runnable() {
            @Override
            public void run() {
                initialFocus = false;
            }
        });
        searchView.setOnBackListener(this);

    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // voice search result
        if (requestCode == MNCSearchView.YMNC_RQS_SEARCH_VOICE_RECOGNITION && resultCode == Activity.RESULT_OK) {
            // The voice recognition result comes back to the activity, so it is handed to the
            // search view, which runs the spoken query.
            MNCSearchView mnc = (MNCSearchView) searchView;
            if (mnc != null) {
                mnc.performVoiceSearch(data);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // The search view gets the press first (for example to leave editing), then the results
        // fragment. When the fragment consumes it, the search view is re-synced to the condition
        // of the fragment now on top. Otherwise, with no attached fragment the default handling
        // closes the activity; with one, its child back stack is popped, and the activity finishes
        // only when that stack is empty.
        if (searchView == null || !searchView.handleBackPressed()) {
            if (searchFragment != null && searchFragment.onBackPressed()) {
                setSearchCondition(searchFragment.getTopFragment().getSearchCondition());
                return;
            }

            if (searchFragment == null || searchFragment.getActivity() == null) {
                super.onBackPressed();
            } else if (!searchFragment.getChildFragmentManager().popBackStackImmediate()) {
                finish();
            }
        }
    }


    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        // Order matters: the layout must exist before setStateBarStyle inspects the content view's
        // first child, and initComp must fill the view fields before initData and initListener use
        // them.
        setContentView(R.layout.activity_monocle_srp);
        setStateBarStyle(getResources().getDrawable(R.drawable.status_bar_bg));
         overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        // Registered here and unregistered in onDestroy, so events posted while the activity
        // exists reach onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
        initComp();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(OperateEvent event) {
        // Obj1 tells adding (true) from removing (false), and Obj2 tells whether it worked; both
        // are cast to boolean. Adding shows a toast only when it succeeded, while removing shows
        // either the success or the failure text. Other event ids are ignored.
        switch (event.getEventId()) {
            case OperateEvent.EVENT_REQUEST_LOGIN:
                AccountManager.getInstance().signIn(MonocleSRPActivity.this);
                break;
            case OperateEvent.EVENT_LIKES_TOAST:
                Lg.print("like", "" + (boolean) event.getObj1());
                if ((boolean) event.getObj1()) {
                    if ((boolean) event.getObj2()) {
                        favtoast((boolean) event.getObj2() ? "已加入收藏" : "加入收藏失敗", 0);
                    }
                } else {
                    favtoast((boolean) event.getObj2() ? "已取消收藏" : "取消收藏失敗", 0);
                }
                break;
        }
    }

    /**
     * Pops the top child only when the results fragment is attached and its child back stack is
     * non-empty, so a call with nothing pushed does nothing.
     */
    public void popFragment() {
        if (searchFragment != null && searchFragment.getActivity() != null && searchFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            searchFragment.popFragment();
        }
    }

    public void pushChildFragment(Fragment fragment, int enter, int exit) {
        if (searchFragment != null) {
            searchFragment.pushFragment(fragment, enter, exit);
        }
    }

    public void resetActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * Does nothing before initComp has found the search view. The condition is logged as JSON
     * through Gson before it is applied.
     */
    public void setSearchCondition(MNCConditionData condition) {
        if (searchView != null) {
            Lg.print("picher","更新搜索条件："+new Gson().toJson(condition));
            searchView.setCurrentCondition(condition);
        }
    }

    /**
     * Lets the layout draw under a transparent status bar, then makes room for a colored bar of
     * its own. Example: with a 72 px status bar and a layout root at top margin 0, the root's
     * margin becomes 72. Since the root's height is not 72, a new 72 px view painted with the
     * drawable is inserted at index 0. If the height lookup returned 0, the margin is left
     * unchanged and a zero-height spacer is added.
     */
    protected void setStateBarStyle(Drawable statusBarDrawable) {
        Window w = this.getWindow();
        ViewGroup mContentView = findViewById(Window.ID_ANDROID_CONTENT);
        //透明状态栏
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(Color.TRANSPARENT);

        int statusBarHeight = getStatusBarHeight();

        //根视图占据层，覆盖StatusBar
        final View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            FrameLayout.LayoutParams mLayoutParam = (FrameLayout.LayoutParams) mChildView.getLayoutParams();
            // A child whose height equals the status bar height is treated as an existing spacer
            // and left alone. A child whose top margin already reaches that height is not shifted
            // again.
            if (mLayoutParam != null
                    && mLayoutParam.topMargin < statusBarHeight
                    && mLayoutParam.height != statusBarHeight) {
                ViewCompat.setFitsSystemWindows(mChildView, false);
                mLayoutParam.topMargin += statusBarHeight;
                mChildView.setLayoutParams(mLayoutParam);
            }
        }

        //根视图占据层     调整颜色
        View mStatusView = mContentView.getChildAt(0);
        if (mStatusView != null && mStatusView.getLayoutParams() != null && mStatusView.getLayoutParams().height == statusBarHeight) {
            mStatusView.setBackground(statusBarDrawable);
        } else {
            //整个应用占据层，覆盖StatusBar
            mStatusView = new View(this);
            ViewGroup.LayoutParams mParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight);
            mStatusView.setBackground(statusBarDrawable);
            mContentView.addView(mStatusView, 0, mParam);
        }
    }

    public void toggleSearchViewExpand(boolean expand) {
        if(expandable){

        }
    }

    /**
     * Called from initData while searchFragment is still null, so the new fragment is added under
     * a tag taken from its hash code. commitAllowingStateLoss avoids an exception if the activity
     * state has already been saved.
     */
    private void showSearchFragment(MNCSearchConditionData searchCondition) {
        MonocleSRPFragment fragment = MonocleSRPFragment.newInstance(searchCondition);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String tag = String.valueOf(fragment.hashCode());
        if (searchFragment != null) {
            transaction.show(searchFragment);
        } else {
            transaction.add(R.id.m_content_fl, fragment, tag);
        }
        transaction.commitAllowingStateLoss();
        this.searchFragment = fragment;
    }

    /**
     * Only the keyword from the store data's condition is passed on, under "search_key".
     */
    private void openMerchantResults(SearchStoreData data) {
        Intent intent = new Intent();
        intent.setClass(this, SearchMerchantsResultActivity.class);
        intent.putExtra("search_key", data.searchConditionData.getKeyword());
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Does nothing before initComp has found the search view.
     */
    public void setTrackingParams(MNCTrackingParams trackingParams) {
        if (searchView != null) {
            searchView.setTrackingParams(trackingParams);
        }
    }

}
