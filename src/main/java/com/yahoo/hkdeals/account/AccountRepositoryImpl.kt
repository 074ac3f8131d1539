/*
 * Tracks the signed-in account and publishes a stream of pairs: whether a user name is present,
 * and the current cookie string. refreshActiveAccountInfo runs on an IO coroutine and compares the
 * account reported by accountApi with the cached user name. It then logs out, logs in, or switches
 * accounts, where a switch is a logout followed by a login. Logging in refreshes credentials that
 * are within three minutes of expiry and renews the wssid. It then publishes cookies and notifies
 * listeners on the main thread. Cookie strings join the account cookies with the A1, A1S and A3
 * cookies, separated by semicolons.
 */
package com.yahoo.hkdeals.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import com.quatador.mobile.platform.phoenix.core.IAccount
import com.quatador.mobile.platform.phoenix.core.OnRefreshCookiesResponse
import com.evnolin.mobile.acookieprovider.ACookieData
import com.evnolin.mobile.acookieprovider.ACookieProvider
import com.yahoo.hkdeals.managers.TopicSubscriptionManager
import com.yahoo.hkdeals.model.ApiClient
import com.yahoo.mobile.client.android.libs.auction.utils.TimesUtils
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Implementation of account repository that handles account action from UI and updates for Topic Subscription Manager
 */
internal class AccountRepositoryImpl(private val appContext: Context, private val accountApi: AccountApi) : AccountRepository {
    /**
     * Holds the last non-empty value returned by renewWssid, and is reset to empty when renewal
     * fails with InterruptedException.
     */
    private var wssid = ""
    /**
     * The refresh coroutine still in flight, if any; refreshActiveAccountInfo checks it so that
     * overlapping calls start only one refresh.
     */
    private var refreshJob: Job? = null

    /**
     * A BehaviorSubject, so each new subscriber immediately receives the last pair; nothing is
     * replayed before the first emission.
     */
    private val cookiesSubject = BehaviorSubject.create<Pair<Boolean, String>>()

    /**
     * A set, so registering the same listener twice still yields one callback per event.
     */
    private val loginStatusListeners = hashSetOf<AccountStatusListener>()
    /**
     * Every assignment, including the one in init and the reset to null on logout, forwards the
     * old and new value to TopicSubscriptionManager.
     */
    @VisibleForTesting
    internal var currentActiveAccount: IAccount? by Delegates.observable<IAccount?>(null) { _, old, new ->
        TopicSubscriptionManager.onAccountChanged(old, new)
    }
    /**
     * The cached name that refreshActiveAccountInfo compares against; null means this class
     * considers nobody logged in.
     */
    @VisibleForTesting
    internal var currentActiveUserName: String? = null

    /**
     * Seeding the cache here means a user already signed in at construction is not handled as a
     * fresh login later.
     */
    init {
        currentActiveAccount = accountApi.getCurrentActiveAccount()
        currentActiveUserName = accountApi.getActiveUserName()
    }

    /**
     * use active my userName or active account by default
     */
    private fun resolveActiveAccount(): IAccount? {
        // Returns null with no active user, re-fetches the account when the name differs from the
        // cache, and otherwise reuses the cached account.
        return when {
            !accountApi.isActiveUserAvailable() -> null
            // fetch active account info to compare username instead of using current active account directly
            currentActiveUserName != accountApi.getActiveUserName() -> accountApi.getCurrentActiveAccount()
            else -> currentActiveAccount
        }
    }

    private suspend fun onLoggedIn(newActiveAccount: IAccount) {
        // The cache must be set first, because refreshCookiesIfNeeded and refreshCookies read
        // currentActiveAccount.
        currentActiveAccount = newActiveAccount
        currentActiveUserName = newActiveAccount.userName

        refreshCookiesIfNeeded()
        renewWssid()

        // getCookies can still block here if the credentials remain near expiry, since it then
        // refreshes through runBlocking.
        withContext(Dispatchers.Main) {
            updateCookieSubject(getCookies())

            // notify listeners
            loginStatusListeners.forEach {
                it.onLoggedIn()
            }
        }
    }

    override fun accountSSOFinished() {
        // SSO completion triggers the same comparison and dispatch as an explicit refresh.
        refreshActiveAccountInfo()
    }

    override fun addAccountLoginStatusListener(listener: AccountStatusListener) {
        loginStatusListeners.run {
            add(listener)
        }
    }

    private suspend fun refreshCookiesIfNeeded() {
        currentActiveAccount?.let {
            if (isCredentialsExpiring(it)) {
                refreshCookies()
            }
        }
    }

    override fun forceRefreshCookies() {
        // Reads the account from accountApi rather than the cache. With no account object, the
        // pair can carry true with empty cookies whenever a user name exists.
        val currentAccount = accountApi.getCurrentActiveAccount()
        if (null == currentAccount) {
            // update based on current user
            cookiesSubject.onNext(Pair(getActiveUserName() != null, ""))
            return
        }

        // Only success publishes; the error branch leaves the subject unchanged for every code, so
        // subscribers keep the previous pair.
        currentAccount.refreshCookies(appContext, object : OnRefreshCookiesResponse {
            override fun onSuccess() {
                updateCookieSubject(getCookies())
            }

            override fun onError(errCode: Int) {
                when (errCode) {
                    -26 -> {

                    }
                    -25 -> {

                    }
                    -24 -> {

                    }
                    -23 -> {

                    }
                    -22 -> {

                    }
                    -21 -> {

                    }
                    -20 -> {

                    }
                    -50 -> {
                    }
                    else -> {
                    }
                }
            }
        })
    }

    override fun getACookieDataByUrl(url: String): ACookieData? = ACookieProvider.getInstance(appContext)?.getACookieByUrl(url)

    /**
     * Returns an empty string when the provider is unavailable; otherwise returns a string such as
     * "a1;a1s;a3".
     */
    override fun getACookies(): String = ACookieProvider.getInstance(appContext)?.let {
        val aCookie = it.getACookie()
        listOf(aCookie.a1CookieString, aCookie.a1sCookieString, aCookie.a3CookieString).joinToString(";")
    } ?: ""

    override fun getActiveUserEmail(): String? = accountApi.getCurrentActiveAccount()?.email

    override fun getActiveUserName() = accountApi.getActiveUserName()

    override fun getActiveUserNickname(): String? = accountApi.getCurrentActiveAccount()?.nickname

    /**
     * Returns an empty string without an active user or account. Near expiry it refreshes first
     * and blocks; otherwise it joins, for example, "X" and "a1;a1s;a3" into "X;a1;a1s;a3".
     */
    override fun getCookies(): String {
        return if (!accountApi.isActiveUserAvailable()) {
            ""
        } else {
            accountApi.getCurrentActiveAccount()?.let {
                if (isCredentialsExpiring(it)) {
                    getCookiesAfterRefresh(it)
                } else {
                    val cookies =
                        listOf(accountApi.getCookies(it), getACookies()).joinToString(";")
                    "cookies successfully received. $cookies"
                    cookies
                }
            } ?: return ""
        }
    }

    /**
     * hide() exposes a read-only view, so callers cannot push values into the subject.
     */
    override fun getCookiesObservable(): Observable<Pair<Boolean, String>> = cookiesSubject.hide()

    override fun getTrapsIntent(): Intent? = accountApi.getTrapsIntent(appContext)

    override fun getYid(): String? {
        return accountApi.getCurrentActiveAccount()?.yid
    }

    override fun isActiveUserAvailable() = accountApi.isActiveUserAvailable()

    override fun login(activity: Activity) {
        accountApi.signIn(activity)
    }

    override fun manage(activity: Activity) {
        accountApi.manage(activity)
    }

    override fun openAccountInfoScreen(activity: Activity) {
        accountApi.openAccountInfoScreen(activity)
    }

    override fun openPrivacyPolicyScreen(activity: Activity) {
        accountApi.openPrivacyPolicyScreen(activity)
    }

    override fun openTermOfServiceScreen(activity: Activity) {
        accountApi.openTermOfServiceScreen(activity)
    }

    override fun refreshActiveAccountInfo() {
        // only refresh if previous refresh finished. client can call it multiple times.
        if (refreshJob?.isActive != true) {
            // Runs on IO because renewWssid and getCookies may block.
            refreshJob = GlobalScope.launch(Dispatchers.IO) {
                val latestAccount = resolveActiveAccount()
                // Cases are tried in order. For example, with the cache holding "alice" and the
                // latest account "bob", the name differs and the cache is non-null, so
                // onSwitchAccount runs.
                when {
                    //logged out
                    latestAccount == null -> onLoggedOut()

                    // already updated, ignore
                    latestAccount.userName == currentActiveUserName -> {
                    }

                    // log in
                    currentActiveUserName == null -> onLoggedIn(latestAccount)

                    // account changed
                    else -> onSwitchAccount(latestAccount)
                }
            }
        }
    }

    /**
     * Returns false with no cached account or an inactive one. Otherwise it suspends until the
     * callback arrives, publishes fresh cookies on success or an empty string on error, and
     * resumes with true or false.
     */
    override suspend fun refreshCookies(): Boolean = currentActiveAccount?.let {
        if (!it.isActive) {
            return false
        }
        suspendCoroutine<Boolean> { continuation ->
            it.refreshCookies(appContext, object : OnRefreshCookiesResponse {
                override fun onSuccess() {
                    updateCookieSubject(getCookies())
                    continuation.resume(true)
                }

                override fun onError(errCode: Int) {
                    updateCookieSubject("")
                    continuation.resume(false)
                }
            })
        }
    } ?: false

    override fun removeAccountLoginStatusListener(listener: AccountStatusListener) {
        loginStatusListeners.run {
            remove(listener)
        }
    }

    override fun signUp(activity: Activity) {
        accountApi.signUp(activity)
    }

    /**
     * Listeners and subscribers see a full logout, with (false, "") emitted, before the new login.
     */
    private suspend fun onSwitchAccount(newActiveAccount: IAccount) {
        onLoggedOut()
        onLoggedIn(newActiveAccount)
    }

    private suspend fun onLoggedOut() {
        currentActiveAccount = null
        currentActiveUserName = null
        // Emitted on the calling thread before switching to main for the listener callbacks.
        cookiesSubject.onNext(Pair(false, ""))

        withContext(Dispatchers.Main) {
            // notify listeners
            loginStatusListeners.forEach {
                it.onLoggedOut()
            }
        }
    }

    /**
     * Check expired time for credential to be used in cookie refresh and topic subscription with margin of 3 minutes
     */
    private fun isCredentialsExpiring(account: IAccount): Boolean {
        // Example: an expiry of 1000 s gives 1,000,000 ms, and subtracting 180,000 ms leaves
        // 820,000 ms, so the account counts as expiring once the current time exceeds 820,000 ms.
        val expiryTimeInMilliseconds = account.credentialsExpiryTimeInSeconds * 1000
        return TimesUtils.getCurrentTime(true) > (expiryTimeInMilliseconds - TimeUnit.MINUTES.toMillis(3))
    }

    /**
     * Call blocking api, so must run on background thread
     */
    @WorkerThread
    private suspend fun renewWssid(): Boolean {
        // Returns false without an active user. Otherwise it suspends until ApiClient emits, and
        // resumes with true only for a non-empty wssid.
        return if (!isActiveUserAvailable()) {
            false
        } else {
            suspendCoroutine<Boolean> { continuation ->
                ApiClient.renewAccountWssid(appContext)
                        .subscribe({ wss ->
                            if (wss.isNotEmpty()) {
                                wssid = wss
                                continuation.resume(true)
                            } else {
                                continuation.resume(false)
                            }
                        }, { err ->
                            if (err is InterruptedException) {
                                clearWssid()
                            }
                            continuation.resume(false)
                        })
            }
        }
    }

    @Throws(IOException::class, InterruptedException::class)
    private fun getCookiesAfterRefresh(account: IAccount): String {
        // Blocks the calling thread until the refresh completes. The cookies are then read whether
        // the refresh succeeded or not.
        runBlocking {
            refreshCookies()
        }

        // Parse cookies
        val cookies = listOf(accountApi.getCookies(account), getACookies()).joinToString(";")
        "cookies successfully received. $cookies"
        return cookies
    }

    private fun updateCookieSubject(cookies: String) {
        // The flag reflects whether a user name exists, not whether the cookies are non-empty.
        cookiesSubject.onNext(Pair(getActiveUserName() != null, cookies))
    }

    /**
     * Clear the stored wssid
     */
    private fun clearWssid() {
        wssid = ""
    }

    companion object {
        private val TAG = AccountRepositoryImpl::class.java.simpleName
    }
}
