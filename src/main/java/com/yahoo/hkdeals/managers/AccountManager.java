/*
 * Process-wide facade over the account library. The single instance builds an AccountApiImpl,
 * wraps it in an AccountRepositoryImpl, and passes each overridden AccountRepository method
 * straight to that repository. The remaining helpers read the active account, or run the GDPR
 * check, through the api directly. Login state reaches the rest of the app two ways: a repository
 * listener set up in the constructor posts EventBus events, and getLoginStatusObservable exposes
 * the cookie stream. The instance also subscribes itself to EventBus, so the logout event it posts
 * comes back to its own handler, which clears the Monocle profile.
 */
package com.yahoo.hkdeals.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatador.mobile.platform.phoenix.core.AuthManager;
import com.quatador.mobile.platform.phoenix.core.IAccount;
import com.quatador.mobile.privacy.IPrivacyAccount;
import com.evnolin.mobile.acookieprovider.ACookieData;
import com.yahoo.hkdeals.ApplicationContextProvider;
import com.yahoo.hkdeals.account.AccountApi;
import com.yahoo.hkdeals.account.AccountApiImpl;
import com.yahoo.hkdeals.account.AccountRepository;
import com.yahoo.hkdeals.account.AccountRepositoryImpl;
import com.yahoo.hkdeals.account.AccountStatusListener;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.utils.FeatureControlUtils;
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.SingleSubject;

import kotlin.Pair;
import kotlin.coroutines.Continuation;


/**
 * Wrap the api to access account system
 */
public class AccountManager implements AccountRepository {

    /**
     * Package-visible so GdprStatusCallbackAdapter can read it.
     */
    static final String TAG = AccountManager.class.getSimpleName();

    /**
     * Used directly only for active-account lookups, the GDPR check and building the repository;
     * every other call goes through accountRepository.
     */
    private AccountApi accountApi;
    private AccountRepository accountRepository;
    /**
     * Null until signIn first runs; each signIn replaces it, and the onLoggedIn listener completes
     * whichever one is current with true.
     */
    private SingleSubject<Boolean> loginSubject;

    private void clearMonocleUserProfile() {
        MonocleEnvironment.INSTANCE.clearUserProfile();
    }

    //<editor-fold desc="Singleton">
    private static volatile AccountManager instance;

    /**
     * The first call builds the instance, so the constructor's listener and EventBus registration
     * happen once; later calls return the same object.
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    private AccountManager() {
        final Context context = ApplicationContextProvider.getContext();
        accountApi = new AccountApiImpl(context, AuthManager.getInstance(context));
        // The repository receives the same api object that this class keeps in accountApi.
        accountRepository = new AccountRepositoryImpl(context, accountApi);

        accountRepository.addAccountLoginStatusListener(new AccountStatusListener() {
            @Override
            public void onLoggedIn() {
                // Null-checked because loginSubject exists only after signIn has run at least
                // once.
                if (loginSubject != null) {
                    loginSubject.onSuccess(true);
                }
                EventBus.getDefault().post(OperateEvent.EVENT_LOGIN_SUCCEED());
            }

            @Override
            public void onLoggedOut() {
                // Both session and persistent WebView cookies are cleared, with no completion
                // callbacks, before the logout event is posted.
                CookieManager.getInstance().removeSessionCookies(null);
                CookieManager.getInstance().removeAllCookies(null);
                // This event also reaches onEventMainThread below, which then clears the Monocle
                // user profile.
                EventBus.getDefault().post(OperateEvent.EVENT_LOGOUT());
            }
        });
        // Makes onEventMainThread receive OperateEvents; this class never unregisters.
        EventBus.getDefault().register(this);
    }
    //</editor-fold>

    @Override
    public void accountSSOFinished() {
        accountRepository.accountSSOFinished();
    }

    @Override
    public void forceRefreshCookies() {
        accountRepository.forceRefreshCookies();
    }

    /**
     * Get cookies
     *
     * @return cookies
     */
    @Override
    @NonNull
    public String getCookies() {
        return accountRepository.getCookies();
    }

    @Override
    @NonNull
    public String getACookies() {
        return accountRepository.getACookies();
    }

    @Override
    @Nullable
    public String getYid() {
        return accountRepository.getYid();
    }

    /**
     * Emit boolean when login status changed
     * true for result when complete login
     * false for reault when logout
     *
     * @return cookies status change
     */
    public Observable<Boolean> getLoginStatusObservable() {
        // Keeps only the Boolean of each (Boolean, String) pair and drops repeats, so repository
        // emissions true, true, false come out as true, false.
        return accountRepository.getCookiesObservable()
                .map(Pair::component1)
                .distinctUntilChanged();
    }

    public Observable<Boolean> isGDPR() {
        // With the EU-block feature off, the check is skipped and false is emitted at once.
        if (!FeatureControlUtils.isEnableBlockEU()) {
            return Observable.just(false);
        }

        // Each subscription makes a fresh isGDPR call started on the io scheduler; the adapter
        // emits the flag and completes, or forwards the failure as an error.
        return Observable.<Boolean>create(emitter -> accountApi.isGDPR(new GdprStatusCallbackAdapter(this, emitter)))
                .subscribeOn(Schedulers.io());
    }

    @Override
    @NonNull
    public Observable<Pair<Boolean, String>> getCookiesObservable() {
        return accountRepository.getCookiesObservable();
    }

    @Override
    @Nullable
    public ACookieData getACookieDataByUrl(@NonNull String url) {
        return accountRepository.getACookieDataByUrl(url);
    }

    /**
     * Return login status
     *
     * @return isLogin
     */
    public boolean isLogin() {
        // True only when an active account exists and also reports itself active.
        return getActiveAccount() != null && getActiveAccount().isActive();
    }

    @Nullable
    public String getBrand() {
        IAccount account = getActiveAccount();
        return account == null ? null : account.getBrand();
    }

    @NonNull
    public String getUserName() {
        IAccount account = getActiveAccount();
        // Returns an empty string, never null, when there is no account or its name is empty.
        if (account != null && !TextUtils.isEmpty(account.getUserName())) {
            return account.getUserName();
        }
        return "";
    }

    @Nullable
    public IAccount getActiveAccount() {
        return accountApi.getCurrentActiveAccount();
    }

    @Nullable
    public IPrivacyAccount getPrivacyAccount() {
        // Returns the same object as getActiveAccount, typed as a privacy account.
        return accountApi.getCurrentActiveAccount();
    }

    public void signIn(@NonNull Activity activity) {
        // A fresh subject for each sign-in, so the next onLoggedIn completes this one and not one
        // that has already finished.
        loginSubject = SingleSubject.create();
        accountRepository.login(activity);
    }

    @Override
    public  void openAccountInfoScreen(@NonNull Activity activity){
        accountRepository.openAccountInfoScreen(activity);
    }

    @Override
    public void openTermOfServiceScreen(@NonNull Activity activity) {
        accountRepository.openTermOfServiceScreen(activity);
    }

    @Override
    public void openPrivacyPolicyScreen(@NonNull Activity activity) {
        accountRepository.openPrivacyPolicyScreen(activity);
    }

    @Override
    public Object refreshCookies(@NonNull Continuation<? super Boolean> completion) {
        // This is the Java view of a Kotlin suspend function: the repository's return value, which
        // may be the coroutine suspension marker, is passed back unchanged.
        return accountRepository.refreshCookies(completion);
    }


    @Override
    @Nullable
    public Intent getTrapsIntent() {
        return accountRepository.getTrapsIntent();
    }


    @Override
    public void addAccountLoginStatusListener(@NonNull AccountStatusListener listener) {
        accountRepository.addAccountLoginStatusListener(listener);
    }

    @Override
    public void removeAccountLoginStatusListener(@NonNull AccountStatusListener listener) {
        accountRepository.removeAccountLoginStatusListener(listener);
    }

    @Override
    public boolean isActiveUserAvailable() {
        return accountRepository.isActiveUserAvailable();
    }

    @Override
    @Nullable
    public String getActiveUserName() {
        return accountRepository.getActiveUserName();
    }

    @Override
    @Nullable
    public String getActiveUserNickname() {
        return accountRepository.getActiveUserNickname();
    }

    @Override
    @Nullable
    public String getActiveUserEmail() {
        return accountRepository.getActiveUserEmail();
    }

    @Override
    public void login(@NonNull Activity activity) {
        // Unlike signIn, this leaves loginSubject untouched.
        accountRepository.login(activity);
    }

    @Override
    public void signUp(@NonNull Activity activity) {
        accountRepository.signUp(activity);
    }

    @Override
    public void manage(@NonNull Activity activity) {
        accountRepository.manage(activity);
    }


    @Override
    public void refreshActiveAccountInfo() {
        accountRepository.refreshActiveAccountInfo();
    }

    @Subscribe
    public void onEventMainThread(OperateEvent event) {
        // Id 24 is re-broadcast as a login-succeeded event. Id 19 clears the Monocle user profile.
        // Id 25 refreshes the unseen messages count. Any other id is ignored.
        switch (event.getEventId()) {
            case OperateEvent.EVENT_REFRESH_COOKIE_SUCCESS:
                EventBus.getDefault().post(OperateEvent.EVENT_LOGIN_SUCCEED());
                break;
            // This case runs after onLoggedOut posts the event, so WebView cookies are cleared
            // before the Monocle profile is.
            case OperateEvent.EVENT_LOGOUT:
                clearMonocleUserProfile();
                break;
            case OperateEvent.EVENT_REFRESH_NOTIFICATION_COUNT:
                MboxManager.updateUnseenMessagesCount(false);
                break;
        }
    }
}
