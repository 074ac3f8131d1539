/*
 * On login, schedules a delayed refresh of the unseen-message count. On logout, publishes zero so
 * no stale count remains.
 */
package com.yahoo.hkdeals.managers

import io.reactivex.functions.Consumer

internal object LoginStatusObserver : Consumer<Boolean> {
    override fun accept(userLogin: Boolean) {
        if (userLogin) {
            MboxManager.updateUnseenMessagesCount(true)
        } else {
            MboxManager.notificationNotSeenCountSubject.onNext(0)
        }
    }
}
