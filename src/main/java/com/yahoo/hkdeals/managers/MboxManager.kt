/*
 * Keeps the unseen-message count in a BehaviorSubject that starts at zero and replays its latest
 * value to new subscribers. Login changes drive refreshes and resets. A refresh needs the active
 * account's GUID and cookies, waits on a timer, then asks the client adapter for the count in
 * fixed categories.
 */
package com.yahoo.hkdeals.managers

import com.yahoo.mobile.client.android.mbox.model.MboxApiResponse
import com.yahoo.mobile.client.android.mbox.model.MboxUserInfo
import com.yahoo.mobile.client.android.mbox.network.MboxClientAdapter
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.Collections
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.JvmStatic

object MboxManager {

    internal val notificationNotSeenCountSubject = BehaviorSubject.createDefault(0)
    private val rivendellCategories by lazy {
        Collections.singletonMap<String, Set<String>>(
            "publishhistory.hkdeals",
            setOf("personal", "broadcast", "target", "default")
        )
    }

    init {
        // Runs on first access to the object, so the observer is attached only after something
        // touches the manager.
        AccountManager.getInstance().getLoginStatusObservable().subscribe(LoginStatusObserver)
    }

    @JvmStatic
    fun getNotificationNotSeenCountSubject(): Observable<Int> {
        // hide() exposes only the Observable side, so callers cannot push values.
        return notificationNotSeenCountSubject.hide()
    }

    @JvmStatic
    fun updateUnseenMessagesCount(delayForSync: Boolean) {
        getMboxUserInfo()?.run {
            cookie?.let {
                // Skipped when logged out or when there is no cookie. Each call creates a new
                // Timer. The delay is 1000 ms when delayForSync is true, otherwise 0.
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        MboxClientAdapter().getUnseenMessagesCount(
                            it,
                            rivendellCategories,
                            object : MboxClientAdapter.ResponseListener {
                                override fun onSucceed(response: MboxApiResponse) {
                                    // A missing total counts as zero. On failure, the previous
                                    // count stays published.
                                    val unseenMessagesCount = response.resultsTotal ?: 0
                                    notificationNotSeenCountSubject.onNext(unseenMessagesCount)
                                }

                                override fun onFailed(error: Throwable) {}
                            }
                        )
                    }
                }, 1000L.takeIf { delayForSync } ?: 0L)
            }
        }
    }

    fun getMboxUserInfo(): MboxUserInfo? {
        if (AccountManager.getInstance().isLogin()) {
            AccountManager.getInstance().getActiveAccount()?.guid?.let { guid ->
                AccountManager.getInstance().getCookies().let { cookies ->
                    if (cookies.isNotEmpty() && !guid.isNullOrEmpty()) {
                        return MboxUserInfo(cookies, guid)
                    }
                }
            }
        }
        return null
    }
}
