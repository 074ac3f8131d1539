package com.yahoo.hkdeals.account

import android.app.Activity
import android.content.Intent
import androidx.annotation.WorkerThread
import com.evnolin.mobile.acookieprovider.ACookieData
import io.reactivex.Observable
import kotlin.Pair

/**
 * An interface for classes that will provide account- and data-related
 * operations.
 */
interface AccountRepository {
    /**
     * Refreshes the active account info.
     *
     * This method is particularly useful when there is a change in the active
     * user account.
     */
    fun refreshActiveAccountInfo()

    /**
     * Refreshes the cookies for the current active user and notifies all
     * subscribers to the cookie observable about changes to the state.
     *
     * @return a {@link boolean}. Returns true if the refresh is successful.
     *         Returns false if there is no active user logged in or the
     *         active user is now logged out.
     *
     */
    @WorkerThread
    suspend fun refreshCookies(): Boolean

    /**
     * Forces a refresh for the current active user's cookies by invalidating
     * the cached cookie.
     */
    fun forceRefreshCookies()

    /**
     * Adds an account login listener to notify of changes in user authentication
     * status.
     *
     * @param listener the listener to receive the authentication updates
     */
    fun addAccountLoginStatusListener(listener: AccountStatusListener)

    /**
     * Removes an account login listener to stop receiving the authentication
     * logging updates.
     *
     * @param listener the listener that receives the authentication updates
     */
    fun removeAccountLoginStatusListener(listener: AccountStatusListener)

    /**
     * Returns the name of the active user account.
     *
     * @return the name username string
     */
    fun getActiveUserName(): String?

    /**
     * Returns the nickname of the active user account.
     *
     * @return the nickname string
     */
    fun getActiveUserNickname(): String?

    /**
     * Returns the email address assigned to the active user account.
     *
     * @return the email address used in the account
     */
    fun getActiveUserEmail(): String?

    /**
     * Returns whether or not there is an active user.
     *
     * @return true if there is an active user account logged in, false otherwise
     */
    fun isActiveUserAvailable(): Boolean

    /**
     * Returns the cookie RxJava observable.
     *
     * @return the emitter interface for cookies
     */
    fun getCookiesObservable(): Observable<Pair<Boolean, String>>

    /**
     * Returns the trap intent for the active account.
     *
     * @return the intent interface
     */
    fun getTrapsIntent(): Intent?

    /**
     * Called after an SSO process has finished.
     *
     * @see forceRefreshCookies
     */
    fun accountSSOFinished()

    /**
     * Returns the current cookies for the active user. The cookies returned
     * are in String data type.
     *
     * @return the cookies in a formatted string
     */
    fun getCookies(): String

    /**
     * Returns the current A cookies. The cookies returned
     * are in String data type.
     *
     * @return the cookies in a formatted string
     */
    fun getACookies(): String

    /**
     * May return null, so callers must handle a URL that has no ACookieData.
     */
    fun getACookieDataByUrl(url: String): ACookieData?

    fun getYid(): String?

    /**
     * Opens and starts the settings screen for a currently active user.
     *
     * @param activity the application's activity
     * @see Activity
     */
    fun manage(activity: Activity)

    /**
     * Opens and starts the login screen.
     *
     * @param activity the application's activity
     * @see Activity
     */
    fun login(activity: Activity)

    /**
     * Opens and starts the sign up screen.
     *
     * @param activity the application's activity
     * @see Activity
     */
    fun signUp(activity: Activity)

    /**
     * Opens and starts the account info screen.
     *
     * @param activity the application's activity
     * @see Activity
     */
    fun openAccountInfoScreen(activity: Activity)

    /**
     * Opens and starts the privacy policy screen.
     *
     * @param activity the application's activity
     * @see Activity
     */
    fun openPrivacyPolicyScreen(activity: Activity)

    /**
     * Opens and starts the terms of service screen.
     *
     * @param activity the application's activity
     * @see Activity
     */
    fun openTermOfServiceScreen(activity: Activity)
}
