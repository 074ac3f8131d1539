/*
 * Runs the home screen: five radio buttons in the bottom bar choose which tab fragment is shown in
 * R.id.fragment_main. onCheckedChanged is the single place that hides the old fragment and shows
 * or adds the new one, and each fragment is found by its class simple name used as tag. selectTab,
 * the intent extra "show_home_fragment" and the saved tab index all drive that path by checking a
 * button. onResume refreshes the cart count, notification count and account traps, while
 * onStart/onStop and onDestroy pair the trap receiver, the GDPR subscription, the handler and the
 * suggestion source. A successful version reply from the event bus is kept in AppModel and shown
 * as an update dialog.
 */
package com.yahoo.hkdeals.ui.home;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.pelsanex.core.BasicFragment;
import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.http.ServiceResponse;
import cn.pelsanex.core.ui.CartNumTextView;
import cn.pelsanex.toolkit.CacheUtil;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.AnnouncementActivity;
import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.NApplication;
import com.yahoo.hkdeals.NFragment;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.account.AccountListener;
import com.yahoo.hkdeals.account.AccountListenerImpl;
import com.yahoo.hkdeals.app.AppModel;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.internal.SimpleAnimatorListener;
import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.model.request.CartItemRequest;
import com.yahoo.hkdeals.model.request.UpdateVersionRequest;
import com.yahoo.hkdeals.model.response.CartItemResponse;
import com.yahoo.hkdeals.model.response.UpdateVersionResp;
import com.yahoo.hkdeals.model.service.CartItemService;
import com.yahoo.hkdeals.model.service.UpdateVersionService;
import com.yahoo.hkdeals.ui.category.change.LandingPageCustomSuggestionDataSource;
import com.yahoo.hkdeals.ui.home.myfav.MyFavFragment;
import com.yahoo.hkdeals.ui.widget.bar.NavigationBarComp;
import com.yahoo.hkdeals.utils.FeatureControlUtils;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.TelemetryUtils;
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment;
import com.yahoo.mobile.client.android.monocle.view.MNCSearchView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class HomeActivity extends NActivity implements RadioGroup.OnCheckedChangeListener, NavigationBarComp.TabListener{

    /**
     * Simple class name of the tab fragment now shown; it stays null until the first tab is
     * chosen, and while it is null onCheckedChanged neither hides a previous fragment nor logs a
     * click event.
     */
    private String currentFragmentTag;
    /**
     * Height of the bottom bar, measured once after the first layout in initListener; it reads 0
     * before that.
     */
    public int barHeight;
    /**
     * Tab index from the intent extra; initData falls back to -1 when the extra is absent, while
     * readIntentTab falls back to 0.
     */
    private int pendingTabIndex = -1;


    private RadioGroup menuRadioGroup;
    private RadioButton allRadio;
    private RadioButton nearbyRadio;
    private RadioButton categoryRadio;
    private RadioButton carRadio;
    private RadioButton mineRadio;
    private CartNumTextView cartNumView;
    private FragmentManager fragmentManager;
    /**
     * Tab position 0 to 4, in the same order as the radio buttons; updateTabTextSizes compares it
     * with child positions, and onCreate reads it back from the ".currentFragmentID" saved-state
     * key.
     */
    private int currentTabIndex;
    /**
     * Time of the last back press that only showed the exit toast, in milliseconds; 0 at start, so
     * the first press always counts as a first press.
     */
    private long lastBackPressTime;
    private LandingPageCustomSuggestionDataSource suggestionDataSource;
    private BroadcastReceiver accountTrapsReceiver;
    /**
     * Created in onCreate and set to null in onDestroy, which makes checkAccountTraps a no-op once
     * the activity is gone.
     */
    private Handler handler;
    /**
     * The current GDPR subscription from onStart, disposed before it is replaced and again in
     * onDestroy.
     */
    private Disposable gdprDisposable;

    private AccountListener accountListener;


    /**
     * Child position must match currentTabIndex and every child must be a RadioButton, or the cast
     * fails; with currentTabIndex 3 the fourth button gets 14sp and the other four get 12sp.
     */
    private void updateTabTextSizes() {
        int size = menuRadioGroup.getChildCount();
        for(int i = 0; i < size; i ++) {
            if (currentTabIndex == i) {
                ((RadioButton)menuRadioGroup.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                ((RadioButton)menuRadioGroup.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
        }
    }

    /**
     * Shows the cart total in the badge; a logged-out user, a null reply or a non-success GET code
     * all show "0" instead.
     */
    private void refreshCartCount() {
        // 检测登录状态
        if (AccountManager.getInstance().isLogin()) {
            CartItemRequest cartItemRequest = new CartItemRequest();
            // Only resultsTotal is read from the reply, so no item rows are needed from the
            // service.
            cartItemRequest.limit = "0";
            async(result -> {
                // success
                if(result != null && isHttpSuccess(((ServiceResponse)result).resCode, RequestType.GET)) {
                    cartNumView.setText(((CartItemResponse)result).resultsTotal);
                } else {
                    cartNumView.setText("0");
                }
            }, cartItemRequest, new CartItemService(RequestType.GET));
        } else {
            cartNumView.setText("0");
        }
    }

    /**
     * After recreation the fragment manager has already restored the tab fragments while
     * currentFragmentTag is null, so onCheckedChanged could not hide them; hiding all of them
     * first leaves only the selected tab visible.
     */
    private void hideAllFragments() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        List<Fragment> fragments = fragmentManager.getFragments();
        for(Fragment fragment : fragments){
            if(fragment != null){
                ft.hide(fragment);
            }
        }
        ft.commit();
    }

    /**
     * Runs the trap check 1000 ms later through the handler, and does nothing when the feature
     * flag is off or after onDestroy has cleared the handler.
     */
    private void checkAccountTraps() {
        if (!FeatureControlUtils.isEnableAccountTraps()) return;
        if (handler != null)
            handler.postDelayed(this::startAccountTrapsActivityIfAvailable, 1000);
    }

    /**
     * With no extra the index is 0, so the first tab is selected.
     */
    private void readIntentTab() {
        pendingTabIndex = getIntent().getIntExtra("show_home_fragment", 0);
        selectTab(pendingTabIndex);
    }

    private void postRefreshNotificationCount() {
        EventBus.getDefault().post(OperateEvent.EVENT_REFRESH_NOTIFICATION_COUNT());
    }

    /**
     * 提示更新
     */
    private void showUpdateDialog() {
        // Only "REMINDER" and "FORCE" statuses open the dialog; any other status, or no stored
        // reply, shows nothing.
        if(AppModel.getInstance().updateResp != null
                && (AppModel.getInstance().updateResp.upgradeStatus.equals("REMINDER")
                || AppModel.getInstance().updateResp.upgradeStatus.equals("FORCE"))) {
            UpdateDialog updateDialog = new UpdateDialog(this);
            updateDialog.show();
            updateDialog.setListener(new UpdateDialog.AppDialogButtonOnClickListener() {
                @Override
                public void onButton1Click(View button) {
                    // Enqueues the download into "/hkdealssystem/" of the public Downloads directory
                    // (Android 10 and later refuse other public directories) and stores its id under
                    // "download_id". With FORCE this activity also closes after enqueueing.
                    DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(AppModel.getInstance().updateResp.upgradeUrl);
                    DownloadManager.Request requestImg = new DownloadManager.Request(uri);
                    requestImg.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/hkdealssystem/hkdeals.apk");
                    long downloadFileID = dm.enqueue(requestImg);
                    CacheUtil.saveObject("download_id", downloadFileID);
                    if(AppModel.getInstance().updateResp.upgradeStatus.equals("FORCE")) {
                        popActivity();
                    }
                }

                @Override
                public void onButton2Click(View button) {
                    updateDialog.dismiss();
                }
            });
            // Only FORCE sets exit-on-back on the dialog; REMINDER leaves it as created.
            if(AppModel.getInstance().updateResp.upgradeStatus.equals("FORCE")) {
                updateDialog.setExitOnBack(true);
            }
            updateDialog.setTitleText(AppModel.getInstance().updateResp.message);
            Lg.print("fwd_test", "update");
        }
    }

    /**
     * Opens the announcement only when NApplication holds no announcement activity, so repeated
     * GDPR emissions do not stack copies; it logs "blocker_view_classic" with login "Y" or "N"
     * first.
     */
    private void showAnnouncement() {
        if (NApplication.sAnnouncementActivity == null) {
            I13nUtil.logForAnalytics(new I13nUtil
                    .I13nPayloadBuilder(0L)
                    .setEventName("blocker_view_classic")
                    .setParam("login", AccountManager.getInstance().isLogin() ? "Y" : "N")
                    .build());
            Intent intent = new Intent(getActivity(), AnnouncementActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * 请求版本更新
     */
    private void requestVersionUpdate() {
        // Sends the installed version code; a successful UpdateVersionResp arriving on the event
        // bus is what leads to showUpdateDialog.
        UpdateVersionRequest request = new UpdateVersionRequest();
        request.version = String.valueOf(getVersionCode());
        displayProgressBar();
        requestDataNetOnly(this, request, new UpdateVersionService());
    }

    public View getBottomBar(){
        return bottomBar;
    }


    /**
     * Slides the bar down by its own height over 500 ms and drops the content's ABOVE rule at the
     * start, so the content grows under the bar while it leaves; bottomBarVisible stays true until
     * the animation ends.
     */
    public void hideBottomBar() {
        if (bottomBarVisible) {
            Lg.print(TAG, "隱藏底部欄");
            updateContentBelowBar(true);
            ObjectAnimator animator = ObjectAnimator.ofFloat(getBottomBar(),
                    "translationY", 0, getBottomBar().getHeight());
            animator.setDuration(500).start();
            animator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    updateContentBelowBar(true);
                    bottomBarVisible = false;
                }
            });

        }
    }

    @Override
    protected void initComp() {
        AccountManager.getInstance();
        fragmentManager = getSupportFragmentManager();
        menuRadioGroup = findViewById(R.id.menu_panel_rg);
        menuRadioGroup.setOnCheckedChangeListener(this);
        allRadio = findViewById(R.id.home_all_rb);
        nearbyRadio = findViewById(R.id.home_nearby_rb);
        categoryRadio = findViewById(R.id.home_category_rb);
        carRadio = findViewById(R.id.home_car_rb);
        mineRadio = findViewById(R.id.home_mine_rb);
        cartNumView = findViewById(R.id.home_car_num_tv);
        bottomBar = findViewById(R.id.home_bottom_bar_ll);
        mainContent = findViewById(R.id.fragment_main);

    }

    @Override
    protected void initData() {
        // Reads the same "show_home_fragment" extra that readIntentTab reads, but with -1 as the
        // default.
        pendingTabIndex = getIntent().getIntExtra("show_home_fragment", -1);
        // check if need to update version
        requestVersionUpdate();
        if(AccountManager.getInstance().isLogin()) {
            requestMyLike();
        }
        // Registered with the shared MonocleEnvironment here and removed in onDestroy; both calls
        // use this field, so it must not be replaced in between.
        suggestionDataSource = new LandingPageCustomSuggestionDataSource();
        MonocleEnvironment.getInstance().addCustomSuggestionDataSource(suggestionDataSource);
    }

    @Override
    protected void initListener() {
        // The listener removes itself after the first layout pass, so barHeight is measured once;
        // removeOnGlobalLayoutListener needs API 16, hence the TargetApi mark.
        getBottomBar().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // measure the bottom bar height once after layout
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                barHeight = getBottomBar().getHeight();
                getBottomBar().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public  void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Account results are handed to the account listener and end here, before the voice-search
        // check.
        if(accountListener.isAccountResult(requestCode)) {
            accountListener.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == MNCSearchView.YMNC_RQS_SEARCH_VOICE_RECOGNITION && resultCode == Activity.RESULT_OK) {
            // The result only reaches a search view when the current fragment has one; the cast
            // assumes the current fragment is an NFragment.
            if (currentFragment != null && ((NFragment)currentFragment).getSearchView() != null) {
                ((NFragment) currentFragment).getSearchView().performVoiceSearch(data);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tabs 0, 1 and 4 show the navigation bar again below, while tabs 2 and 3 hide it.
        navigationBar.display();
        Fragment to = null;
        String toTag = null;
        // do fragment change
        FragmentTransaction ft =fragmentManager.beginTransaction();
        // hide previous fragment
        if (currentFragmentTag != null) {
            Fragment from = fragmentManager.findFragmentByTag(currentFragmentTag);
            if (from != null) {
                ft.hide(from);
            }
        }
        // Each case sets the tab index, finds the fragment by its simple-name tag or creates one,
        // and logs a click event whose param is the fragment being left. For example, going from
        // Category to Mine hides "CategoryFragment", finds or creates "MineFragment" and logs
        // "common_myaccount_click".
        switch (checkedId){
            case R.id.home_all_rb:
                currentTabIndex = 0;
                navigationBar.display();
                toTag = RecentNewsFragment.class.getSimpleName();
                to = fragmentManager.findFragmentByTag(toTag);
                if (to == null)
                    to = new RecentNewsFragment();
                if (currentFragmentTag != null) {
                    I13nUtil.logForAnalytics(new I13nUtil
                            .I13nPayloadBuilder(0L)
                            .setEventName("common_discover_click")
                            .setParam(fragmentManager.findFragmentByTag(currentFragmentTag))
                            .build());
                }
                break;
            case R.id.home_nearby_rb:
                currentTabIndex = 1;
                navigationBar.display();
                toTag = MyFavFragment.class.getSimpleName();
                to = fragmentManager.findFragmentByTag(toTag);
                if (to == null)
                    to = new MyFavFragment();
                if (currentFragmentTag != null) {
                    I13nUtil.logForAnalytics(new I13nUtil
                            .I13nPayloadBuilder(0L)
                            .setEventName("common_favorite_click")
                            .setParam(fragmentManager.findFragmentByTag(currentFragmentTag))
                            .build());
                }
                break;
            case R.id.home_category_rb:
                currentTabIndex = 2;
                navigationBar.hidden();
                toTag = CategoryFragment.class.getSimpleName();
                to = fragmentManager.findFragmentByTag(toTag);
                if (to == null)
                    to = new CategoryFragment();
                if (currentFragmentTag != null) {
                    I13nUtil.logForAnalytics(new I13nUtil
                            .I13nPayloadBuilder(0L)
                            .setEventName("common_category_click")
                            .setParam(fragmentManager.findFragmentByTag(currentFragmentTag))
                            .build());
                }
                break;
            case R.id.home_car_rb:
                currentTabIndex = 3;
                navigationBar.hidden();
                toTag = ShopCarFragment.class.getSimpleName();
                to = fragmentManager.findFragmentByTag(toTag);
                if (to == null)
                    to = new ShopCarFragment();
                if (currentFragmentTag != null) {
                    I13nUtil.logForAnalytics(new I13nUtil
                            .I13nPayloadBuilder(0L)
                            .setEventName("common_shoppingcart_click")
                            .setParam(fragmentManager.findFragmentByTag(currentFragmentTag))
                            .build());
                }
                break;
            case R.id.home_mine_rb:
                currentTabIndex = 4;
                navigationBar.display();
                toTag = MineFragment.class.getSimpleName();
                to = fragmentManager.findFragmentByTag(toTag);
                if (to == null)
                    to = new MineFragment();
                if (currentFragmentTag != null) {
                    I13nUtil.logForAnalytics(new I13nUtil
                            .I13nPayloadBuilder(0L)
                            .setEventName("common_myaccount_click")
                            .setParam(fragmentManager.findFragmentByTag(currentFragmentTag))
                            .build());
                }
                break;
        }
        // An id outside the five buttons leaves to and toTag null, so only the previous fragment
        // is hidden and currentFragmentTag becomes null.
        if (to != null) {
            // Fragments already added are only shown, so each tab keeps one instance and its state
            // across switches.
            if(to.isAdded()) {
                ft.show(to);
            } else {
                ft.add(R.id.fragment_main, to, toTag);
            }
        }
        ft.commit();
        currentFragmentTag = toTag;
        // The cast requires every tab fragment to extend BasicFragment.
        currentFragment = (BasicFragment) to;
        updateTabTextSizes();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The start time is recorded before super.onCreate so the telemetry includes base-class
        // setup.
        TelemetryUtils.setMainActivityStartTime(System.currentTimeMillis());
        super.onCreate(savedInstanceState);
        // The handler must exist before checkAccountTraps can post to it.
        handler = new Handler();
        setContentView(R.layout.activity_home);
        setTitle(R.string.app_name);
        navigationBar.hiddenLeftButton();
        navigationBar.displayRightButton();

        overridePendingTransition(R.anim.push_fadein_in, R.anim.push_fadein_out);
        accountListener = new AccountListenerImpl(this, AccountManager.getInstance());
        // load last selected fragment
        if (savedInstanceState != null) {
            hideAllFragments();
            currentTabIndex = savedInstanceState.getInt(".currentFragmentID");
            selectTab(currentTabIndex);
        } else {
            readIntentTab();
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Passing null removes every pending callback, including a delayed account-trap check.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (gdprDisposable != null) {
            gdprDisposable.dispose();
        }
        MonocleEnvironment.getInstance().removeCustomSuggestionDataSource(suggestionDataSource);
        super.onDestroy();
    }

    @Override
    @Subscribe
    public void onEventMainThread(OperateEvent operateEvent) {
        int eventId = operateEvent.getEventId();
        switch (eventId) {
            case OperateEvent.EVENT_LOGIN_SUCCEED:
            // Login and logout both run the trap check again, since the trap intent depends on the
            // account state.
            case OperateEvent.EVENT_LOGOUT:
                checkAccountTraps();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Recent News or Category fragment gets the first chance to handle back
            if (currentFragmentTag != null && (RecentNewsFragment.class.getSimpleName().equals(currentFragmentTag) || CategoryFragment.class.getSimpleName().equals(currentFragmentTag))) {
                // When the fragment's onBackPressed returns true the key goes to the base class;
                // otherwise the double-press exit logic runs.
                if (currentFragment.onBackPressed()) {
                    return super.onKeyUp(keyCode, event);
                } else {
                    return handleBackPress();
                }
            } else {
                return handleBackPress();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one so readIntentTab reads its extra rather than the
        // one from launch.
        setIntent(intent);
        // Checking a button that is already checked fires no change callback, so asking for the
        // current tab again does not rebuild anything.
        readIntentTab();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshCartCount();
        postRefreshNotificationCount();
        checkAccountTraps();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerAccountTrapsReceiver();
        // Disposing first keeps a single GDPR subscription when onStart runs again after onStop.
        if (gdprDisposable != null) {
            gdprDisposable.dispose();
        }

        gdprDisposable = AccountManager.getInstance().isGDPR()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isGdpr -> {
                        // True opens the announcement; false or an error closes any open
                        // announcement activity.
                        if (isGdpr) {
                            showAnnouncement();
                        } else if (NApplication.sAnnouncementActivity instanceof AnnouncementActivity) {
                            // to close announcement activity
                            NApplication.sAnnouncementActivity.finish();
                        }

                    }, (throwable) -> {
                        if (NApplication.sAnnouncementActivity instanceof AnnouncementActivity) {
                            NApplication.sAnnouncementActivity.finish();
                        }
                    });
    }

    @Override
    protected void onStop() {
        unRegisterAccountTrapsReceiver();
        super.onStop();
    }

    @Override
    public void onTabSelected(View view, int tabIndex) {
        toast(tabIndex);
    }

    /**
     * Registered in onStart and unregistered in onStop; when the flag is off the receiver stays
     * null, so unregistering does nothing.
     */
    public void registerAccountTrapsReceiver() {
        if (!FeatureControlUtils.isEnableAccountTraps()) return;
        accountTrapsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.quatador.mobile.phoenix.trap".equals(intent.getAction())) {
                    startAccountTrapsActivityIfAvailable();
                }
            }
        };
        // A local broadcast manager only delivers broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(accountTrapsReceiver, new IntentFilter("com.quatador.mobile.phoenix.trap"));
    }

    boolean bottomBarVisible = true;
    /**
     * Slides the bar back up from its height to 0 over 500 ms; the content is put back above the
     * bar only when the animation ends, so it does not shrink before the bar is in place.
     */
    public void showBottomBar() {
        if (!bottomBarVisible) {
            Lg.print(TAG, "顯示底部欄");
            ObjectAnimator animator = ObjectAnimator.ofFloat(getBottomBar(), "translationY", getBottomBar().getHeight(), 0);
            animator.setDuration(500).start();
            animator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    updateContentBelowBar(false);
                    bottomBarVisible = true;
                }
            });
        }
    }

    /**
     * Does nothing when the feature flag is off or the account manager returns no trap intent.
     */
    public void startAccountTrapsActivityIfAvailable() {
        if (!FeatureControlUtils.isEnableAccountTraps()) return;
        Intent intent = AccountManager.getInstance().getTrapsIntent();
        if (intent != null) {
            startActivity(intent);
        }
    }

    public void unRegisterAccountTrapsReceiver() {
        if (accountTrapsReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(accountTrapsReceiver);
            accountTrapsReceiver = null;
        }
    }
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(UpdateVersionResp updateResp) {
        // Replies without isSuccess are ignored; a successful one is stored in AppModel because
        // the dialog and its download button read it from there.
        if(updateResp.isSuccess) {
            AppModel.getInstance().updateResp = updateResp;
            showUpdateDialog();
        }
    }

    /**
     * Checking a radio button fires onCheckedChanged, which does the fragment switch; indexes
     * outside 0 to 4 change nothing.
     */
    private void selectTab(int tabIndex) {
        Lg.print("tag_fragment", tabIndex + "");
        switch (tabIndex) {
            case 0:
                allRadio.setChecked(true);
                break;
            case 1:
                nearbyRadio.setChecked(true);
                break;
            case 2:
                categoryRadio.setChecked(true);
                break;
            case 3:
                carRadio.setChecked(true);
                break;
            case 4:
                mineRadio.setChecked(true);
                break;
        }
    }

    private boolean handleBackPress() {
        long thisTime = System.currentTimeMillis();
        // A press more than 2000 ms after the last recorded one only toasts and records its time.
        // With a first press at 10000 ms, a press at 11500 ms (gap 1500) exits, while one at 12500
        // ms (gap 2500) toasts again.
        if(thisTime - lastBackPressTime > 2000) {
            toast("再按一次退出程序...");
            lastBackPressTime = thisTime;
            return true;
        } else {
            exitAppWithToast();
        }
        return false;
    }

    private  void updateContentBelowBar(boolean isAlignBottom){
        Lg.print(TAG, "改變佈局狀態：" + isAlignBottom);

        // True drops the ABOVE rule so the content reaches the bottom of the screen; false lays it
        // out above the bottom bar. setLayoutParams is what applies the changed rule.
        if(isAlignBottom){
            RelativeLayout.LayoutParams fragmentLayoutParams = (RelativeLayout.LayoutParams) mainContent.getLayoutParams();
            fragmentLayoutParams.removeRule(RelativeLayout.ABOVE);
            mainContent.setLayoutParams(fragmentLayoutParams);
        }else{
            RelativeLayout.LayoutParams fragmentLayoutParams = (RelativeLayout.LayoutParams) mainContent.getLayoutParams();
            fragmentLayoutParams.addRule(RelativeLayout.ABOVE, bottomBar.getId());
            mainContent.setLayoutParams(fragmentLayoutParams);
        }
    }

    /**
     * Both views are looked up in initComp and must not be null before the bar is animated or the
     * layout rule is changed.
     */
    private View bottomBar;
    private View mainContent;

}
