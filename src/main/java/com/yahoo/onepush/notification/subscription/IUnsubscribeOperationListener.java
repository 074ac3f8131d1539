/*
 * Callback told through its context alone that an unsubscribe operation has completed.
 */
package com.yahoo.onepush.notification.subscription;

public interface IUnsubscribeOperationListener {
    void onComplete(UnsubscribeOperationContext context);
}
