/*
 * Operation context for a get-subscriptions call, carrying only the OperationError passed to the
 * OperationContext base.
 */
package com.yahoo.onepush.notification.subscription;

import com.yahoo.onepush.notification.OperationContext;
import com.yahoo.onepush.notification.OperationError;

public class GetSubscriptionOperationContext extends OperationContext {
    public GetSubscriptionOperationContext(OperationError error) {
        super(error);
    }

}
