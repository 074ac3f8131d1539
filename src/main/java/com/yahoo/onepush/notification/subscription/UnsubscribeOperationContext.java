/*
 * Operation context for an unsubscribe call, pairing the OperationError handed to the base class
 * with the Subscription the call concerned.
 */
package com.yahoo.onepush.notification.subscription;

import com.yahoo.onepush.notification.OperationContext;
import com.yahoo.onepush.notification.OperationError;

public class UnsubscribeOperationContext extends OperationContext {
    private Subscription subscription;

    public Subscription getSubscription() {
        return subscription;
    }

    public UnsubscribeOperationContext(OperationError error, Subscription subscription) {
        super(error);
        this.subscription = subscription;
    }
}
