/*
 * Builds the account tab: it shows the signed-in user's name and round avatar, and routes taps to
 * shopping records, account management, the inbox, settings, help and two privacy pages. On
 * non-release builds it also lets testers switch the API and search environments. Setup runs
 * through the base-class hooks create, initComp, initListener and initData, and refreshUI redraws
 * everything again when the tab is shown or a login or logout event arrives. Rx subscriptions
 * share mCompositeDisposable, which initListener creates, refreshUI and restartApp feed, and
 * onDestroyView clears. Picking a different environment saves a preference and restarts the app
 * after a short toast.
 */
package com.yahoo.hkdeals.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.widget.RxRadioGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quatador.mobile.platform.phoenix.core.IAccount;
import com.quatador.mobile.privacy.PrivacyManager;
import com.quatador.mobile.privacy.PrivacySession;
import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.yahoo.hkdeals.NApplication;
import com.yahoo.hkdeals.NFragment;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.managers.MboxManager;
import com.yahoo.hkdeals.notification.NotificationCountEvent;
import com.yahoo.hkdeals.ui.mine.ShoppingRecordActivity;
import com.yahoo.hkdeals.utils.EnvironmentUtils;
import com.yahoo.hkdeals.utils.FeatureControlUtils;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.mobile.client.android.monocle.MNCUtherHostEnv;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

/**
 * Serves as the click listener of every tappable row, so all taps go through one onClick switch
 * keyed on the view id.
 */
public class MineFragment extends NFragment implements View.OnClickListener {
    @BindView(R.id.mine_name_tv)
    TextView nameTv;
    @BindView(R.id.mine_head_picture_iv)
    ImageView profileImageIv;

    @BindView(R.id.mine_record_tv)
    TextView shopRecordTv;
    @BindView(R.id.mine_action_tv)
    LinearLayout actionTv;
    @BindView(R.id.mine_action_dot_iv)
    ImageView actionDotIv;
    @BindView(R.id.mine_about_tv)
    TextView aboutTv;
    @BindView(R.id.mine_advice_tv)
    TextView orderPrivilegeTv;
    @BindView(R.id.mine_manage_account_tv)
    TextView manageAccountTv;
    @BindView(R.id.comp_notification_count_rl)
    RelativeLayout bellRL;
    @BindView(R.id.navigation_car_num_tv)
    TextView notificationNum;
    @BindView(R.id.mine_privacy_layout)
    LinearLayout privacyLayout;
    @BindView(R.id.mine_privacy_tv)
    TextView privacyTv;
    @BindView(R.id.mine_not_sell_layout)
    LinearLayout notSellLayout;
    @BindView(R.id.mine_not_sell_tv)
    TextView notSellTv;

    @BindView(R.id.vg_mine_api_environment)
    ViewGroup mApiEnvironmentVg;
    @BindView(R.id.rg_mine_api_environment)
    RadioGroup mApiEnvironmentRg;
    @BindView(R.id.rb_mine_api_environment_staging)
    RadioButton mApiEnvironmentStagingRb;
    @BindView(R.id.rb_mine_api_environment_production)
    RadioButton mApiEnvironmentProductionRb;

    @BindView(R.id.vg_mine_search_environment)
    ViewGroup mSearchEnvironmentVg;
    @BindView(R.id.rg_mine_search_environment)
    RadioGroup mSearchEnvironmentRg;
    @BindView(R.id.rb_mine_search_environment_trunk)
    RadioButton mSearchEnvironmentTrunkRb;
    @BindView(R.id.rb_mine_search_environment_staging)
    RadioButton mSearchEnvironmentStagingRb;
    @BindView(R.id.rb_mine_search_environment_production)
    RadioButton mSearchEnvironmentProductionRb;

    /**
     * Holds the two radio-group listeners, each notification-dot subscription and any pending
     * restart. It is created in initListener, and refreshUI and restartApp add to it, so it must
     * exist before either of them runs.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Assigned in initData; login checks, sign-in and the privacy requests all go through it.
     */
    private AccountManager mAccountManager;

    @Override
    protected int create() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initComp() {
        // Fills the @BindView fields from the inflated view v, so every later use of those fields
        // depends on this running first.
        ButterKnife.bind(this, v);
        navigationBar.hidden();
    }

    @Override
    protected void initData() {
        // Runs again on each login or logout event, because that event handler calls this method.
        mAccountManager = AccountManager.getInstance();
        refreshUI();
    }

    @Override
    protected void initListener() {
        shopRecordTv.setOnClickListener(this);
        manageAccountTv.setOnClickListener(this);
        actionTv.setOnClickListener(this);
        aboutTv.setOnClickListener(this);
        orderPrivilegeTv.setOnClickListener(this);
        bellRL.setOnClickListener(this);

        mCompositeDisposable = new CompositeDisposable();
        // checkedChanges emits the current selection on subscribe and then each change. skip(2)
        // drops that first value and one more change, such as the one caused when refreshUI checks
        // the saved button, so only later picks store the flag and restart. The flag is true only
        // for the staging id and false for any other id.
        mCompositeDisposable.add(
                RxRadioGroup.checkedChanges(mApiEnvironmentRg)
                        .skip(2)
                        .subscribe(checkedId -> {
                            if (checkedId == R.id.rb_mine_api_environment_staging) {
                                SharedPrefManager.putBoolean("staging_api", true);
                            } else {
                                SharedPrefManager.putBoolean("staging_api", false);
                            }
                            restartApp();
                        })
        );

        // Follows the same skip(2) rule. The chosen id is stored as an MNCUtherHostEnv name, which
        // showSearchEnvironmentSetting turns back with valueOf; any id other than trunk or staging
        // stores Production.
        mCompositeDisposable.add(
                RxRadioGroup.checkedChanges(mSearchEnvironmentRg)
                        .skip(2)
                        .subscribe(checkedId -> {
                            switch (checkedId) {
                                case R.id.rb_mine_search_environment_trunk:
                                    SharedPrefManager.putString("search_environment", MNCUtherHostEnv.Trunk.name());
                                    break;
                                case R.id.rb_mine_search_environment_staging:
                                    SharedPrefManager.putString("search_environment", MNCUtherHostEnv.Staging.name());
                                    break;
                                default:
                                    SharedPrefManager.putString("search_environment", MNCUtherHostEnv.Production.name());
                                    break;
                            }
                            restartApp();
                        })
        );
    }

    @Override
    public void logScreen() {
        // The same space id goes both to the payload builder and into the space_id parameter.
        I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445327L)
                .setEventName("myaccount_view_classic")
                .setParam("screen_name", "my_account")
                .setParam("space_id", 964445327L)
                .build());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Without a login, these entries fall through to the sign-in handling below.
            case R.id.mine_record_tv:
                if (mAccountManager.isLogin()) {
                    pushActivity(ShoppingRecordActivity.class);
                    break;
                }
            case R.id.mine_manage_account_tv:
                if (mAccountManager.isLogin() && getActivity() != null) {
                    mAccountManager.manage(getActivity());
                    break;
                }
            case R.id.mine_action_tv:
                if (mAccountManager.isLogin()) {
                    pushActivity(MboxActivity.class);
                    break;
                }
            // This is the only case in the fall-through chain that ends after calling signIn, so
            // every entry above lands here when no user is signed in.
            case R.id.comp_notification_count_rl:
                if (mAccountManager.isLogin()) {
                    pushActivity(MboxActivity.class);
                } else {
                    mAccountManager.signIn(activity);
                }
                break;
            // The about row opens SettingActivity.
            case R.id.mine_about_tv:
                pushActivity(SettingActivity.class);
                break;
            // Despite the field name orderPrivilegeTv, this row opens AboutActivity with about_id
            // set to help_center_tv.
            case R.id.mine_advice_tv:
                Intent intent = new Intent();
                intent.setClass(activity, AboutActivity.class);
                intent.putExtra("about_id", "help_center_tv");
                pushActivity(intent);
                break;
            // The privacy and not-sell rows get this listener only when setPrivacyLayout or
            // setNotSellLayout shows them; a tap while signed out starts sign-in instead.
            case R.id.mine_privacy_tv:
                if (mAccountManager.isLogin()) {
                    showPrivacyDashboard();
                } else {
                    mAccountManager.signIn(activity);
                }
                break;
            case R.id.mine_not_sell_tv:
                if (mAccountManager.isLogin()) {
                    showNotSellPage();
                } else {
                    mAccountManager.signIn(activity);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // clear disposes every held subscription, including a restart still waiting in its delay,
        // and leaves the container reusable; it assumes initListener has run.
        mCompositeDisposable.clear();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hides the shared navigation bar again only when this tab becomes visible, while
        // refreshUI runs on both hide and show.
        if (!hidden) {
            navigationBar.hidden();
        }
        refreshUI();
    }

    /**
     * Shows the dot for any not-seen count above zero and makes it INVISIBLE, keeping its space,
     * at zero or below. Each call adds one more subscription to mCompositeDisposable.
     */
    private void isShowNewNotificationDot() {
        mCompositeDisposable.add(MboxManager.getNotificationNotSeenCountSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    if (integer > 0) {
                        actionDotIv.setVisibility(View.VISIBLE);
                    } else {
                        actionDotIv.setVisibility(View.INVISIBLE);
                    }
                }));
    }

    private void refreshLatestNotseenCount() {
        // Only posts a refresh request on the default EventBus; nothing here waits for a reply.
        EventBus.getDefault().post(OperateEvent.EVENT_REFRESH_NOTIFICATION_COUNT());
    }

    @Subscribe
    public void onEventMainThread(OperateEvent event) {
        int eventId = event.getEventId();

        // Login and logout both rerun initData, which fetches the account manager again and
        // redraws the screen; other event ids are ignored.
        if (eventId == OperateEvent.EVENT_LOGIN_SUCCEED
                || eventId == OperateEvent.EVENT_LOGOUT) {
            initData();
        }
    }

    /**
     * Redraws the account header, requests a fresh notification count, resubscribes the dot, and
     * updates the privacy rows and both environment pickers.
     */
    private void refreshUI() {
        IAccount iAccount = null;
        // A signed-in state with no active account is drawn the same as signed out.
        if (mAccountManager.isLogin()) {
            iAccount = mAccountManager.getActiveAccount();
        }

        if (iAccount != null) {
            nameTv.setVisibility(View.VISIBLE);
            profileImageIv.setVisibility(View.VISIBLE);

            // A non-empty nickname wins; otherwise first and last name are joined by a space, for
            // example "Ada" and "Lee" give "Ada Lee", and String.format prints a null part as
            // "null".
            String userName = StringUtils.isEmpty(iAccount.getNickname()) ? String.format("%s %s", iAccount.getFirstName(), iAccount.getLastName()) : iAccount.getNickname();
            nameTv.setText(userName);
            // Converts 40 dp to pixels for the corner radius, for example 80 px at a density of
            // 2.0.
            int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            // A URI of length zero or less falls back to the bundled default avatar, rounded with
            // the same radius and a margin of 0.
            if (StringUtils.getLength(iAccount.getImageUri()) > 0) {
                UniversalImageLoad.getInstance().displayImage(
                        iAccount.getImageUri(),
                        profileImageIv,
                        new DisplayImageOptions.Builder()
                                .displayer(new RoundedBitmapDisplayer(radius))
                                .build());
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.user_avatar_default);
                profileImageIv.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(bitmap, radius, 0));
            }
        } else {
            // When signed out, the name keeps its space but is hidden, and the avatar stays
            // visible with whatever image it already shows.
            nameTv.setVisibility(View.INVISIBLE);
            profileImageIv.setVisibility(View.VISIBLE);
        }
        refreshLatestNotseenCount();
        isShowNewNotificationDot();

        setPrivacyLayout();
        setNotSellLayout();
        showApiEnvironmentSetting();
        showSearchEnvironmentSetting();
    }

    @Subscribe
    public void onEventMainThread(NotificationCountEvent event) {
        // Counts above 99 are capped in the text, so 150 shows "99+". Zero hides the badge but
        // keeps its space, and any other value, negatives included, is shown as is.
        int count = event.getCount();
        notificationNum.setText(count > 99 ? "99+" : String.valueOf(count));
        notificationNum.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void setPrivacyLayout() {
        // GONE removes the row from the layout. The listener is attached only when the row is
        // shown, and setOnClickListener replaces any earlier one, so repeated refreshes are
        // harmless.
        if (FeatureControlUtils.isEnablePrivacy()) {
            privacyLayout.setVisibility(View.VISIBLE);
            privacyTv.setOnClickListener(this);
        } else {
            privacyLayout.setVisibility(View.GONE);
        }
    }

    private boolean shouldShowDoNotSellLink() {
        // Non-release builds always show the link; release builds ask PrivacyTrapsManager, using
        // the current privacy account.
        return !EnvironmentUtils.isRelease() || PrivacyTrapsManager.with(activity).shouldShowDoNotSellLink(AccountManager.getInstance().getPrivacyAccount());
    }

    private void setNotSellLayout() {
        // The row appears only when both the feature flag and shouldShowDoNotSellLink agree.
        if (FeatureControlUtils.isEnableNotSell() && shouldShowDoNotSellLink()) {
            notSellLayout.setVisibility(View.VISIBLE);
            notSellTv.setOnClickListener(this);
        } else {
            notSellLayout.setVisibility(View.GONE);
        }
    }

    private void showPrivacyDashboard() {
        // Shows a progress bar, has PrivacyManager prepare the dashboard for the signed-in user,
        // then opens the returned URI with an ACTION_VIEW intent. Both callbacks hide the progress
        // bar first; a null response or a failure only shows a generic error toast, and only while
        // activity is still set.
        displayProgressBar();
        PrivacySession.Request.Builder privacyRequestBuilder = PrivacySession.Request.builder(activity);
        privacyRequestBuilder.loginHint(mAccountManager.getUserName());
        privacyRequestBuilder.callback(new PrivacySession.Callback() {
            @Override
            public void success(PrivacySession.Response response) {
                hiddenProgressBar();
                if (response == null) {
                    if (activity != null) {
                        activity.toast(R.string.common_error);
                    }
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, response.uri);
                startActivity(intent);
            }

            @Override
            public void failure(Exception ex) {
                hiddenProgressBar();
                if (activity != null) {
                    activity.toast(R.string.common_error);
                }
            }
        });

        // The privacy account and the brand are optional and are set only when the account manager
        // has them.
        if (mAccountManager.getPrivacyAccount() != null) {
            privacyRequestBuilder.privacyAccount(mAccountManager.getPrivacyAccount());
        }

        if (mAccountManager.getBrand() != null) {
            privacyRequestBuilder.brand(mAccountManager.getBrand());
        }

        PrivacyManager.prepareDashboard(privacyRequestBuilder.build());
    }

    /**
     * Opens the do-not-sell link in a custom tab.
     */
    private void showNotSellPage() {
        displayProgressBar();
        // Builds the same request as showPrivacyDashboard, minus the privacy account. The result
        // opens in a custom tab only while activity is not null, and errors are handled the same
        // way.
        PrivacySession.Request.Builder privacyRequestBuilder = PrivacySession.Request.builder(activity);
        privacyRequestBuilder.loginHint(mAccountManager.getUserName());
        privacyRequestBuilder.callback(new PrivacySession.Callback() {
            @Override
            public void success(PrivacySession.Response response) {
                hiddenProgressBar();
                if (response == null) {
                    if (activity != null) {
                        activity.toast(R.string.common_error);
                    }
                    return;
                }
                if (activity != null)
                    new CustomTabsIntent.Builder().build().launchUrl(activity, response.uri);
            }

            @Override
            public void failure(Exception ex) {
                hiddenProgressBar();
                if (activity != null) {
                    activity.toast(R.string.common_error);
                }
            }
        });

        if (mAccountManager.getBrand() != null) {
            privacyRequestBuilder.brand(mAccountManager.getBrand());
        }
        PrivacyManager.prepareDoNotSellLink(privacyRequestBuilder.build());
    }

    private void showApiEnvironmentSetting() {
        // The picker is hidden on release builds, yet the saved flag still checks a button; an
        // absent preference selects production.
        mApiEnvironmentVg.setVisibility(EnvironmentUtils.isRelease() ? View.GONE : View.VISIBLE);
        if (SharedPrefManager.getBoolean("staging_api", false)) {
            mApiEnvironmentStagingRb.setChecked(true);
        } else {
            mApiEnvironmentProductionRb.setChecked(true);
        }
    }

    private void showSearchEnvironmentSetting() {
        mSearchEnvironmentVg.setVisibility(EnvironmentUtils.isRelease() ? View.GONE : View.VISIBLE);
        // Unlike the API picker, no button is checked on release builds.
        if (EnvironmentUtils.isRelease()) {
            return;
        }

        // The search listener only ever writes enum names here, with Production as the default;
        // valueOf throws IllegalArgumentException for any other text.
        MNCUtherHostEnv env = MNCUtherHostEnv.valueOf(
                SharedPrefManager.getString("search_environment",
                        MNCUtherHostEnv.Production.name()));

        switch (env) {
            case Trunk:
                mSearchEnvironmentTrunkRb.setChecked(true);
                break;
            case Staging:
                mSearchEnvironmentStagingRb.setChecked(true);
                break;
            case Production:
                mSearchEnvironmentProductionRb.setChecked(true);
                break;
        }
    }

    private void restartApp() {
        // Toasts on subscribe, waits 500 ms, then calls NApplication.restartApp. Completable.delay
        // without a scheduler completes on RxJava's computation scheduler, so the restart call
        // runs off the main thread. Adding it to mCompositeDisposable lets onDestroyView cancel a
        // restart still waiting.
        mCompositeDisposable.add(Completable.complete()
                .doOnSubscribe(disposable -> activity.toast(R.string.api_environment_restart_app))
                .delay(500, TimeUnit.MILLISECONDS)
                .subscribe(NApplication::restartApp));
    }
}
