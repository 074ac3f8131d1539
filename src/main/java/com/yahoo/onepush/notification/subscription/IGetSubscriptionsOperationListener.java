/*
 * Callback that receives the context and the subscription list when a get-subscriptions operation
 * completes.
 */
package com.yahoo.onepush.notification.subscription;

import java.util.List;

public interface IGetSubscriptionsOperationListener {
    void onComplete(GetSubscriptionOperationContext context, List<Subscription> subscriptions);
}
