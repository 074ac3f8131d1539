package com.yahoo.onepush.notification.subscription;

import com.yahoo.onepush.notification.OperationContext;
import com.yahoo.onepush.notification.OperationError;

/**
 * The outcome of subscribing to a topic.
 */
public class SubscribeOperationContext extends OperationContext {

    public SubscribeOperationContext(OperationError error) {
        super(error);
    }
}
