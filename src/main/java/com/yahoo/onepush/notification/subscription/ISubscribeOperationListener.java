/*
 * Callback that receives the context and the resulting Subscription when a subscribe operation
 * completes.
 */
package com.yahoo.onepush.notification.subscription;

public interface ISubscribeOperationListener {
    void onComplete(SubscribeOperationContext context, Subscription subscription);
}
