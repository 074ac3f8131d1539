/*
 * Result context for an unset-tags operation, carrying the error code, the registration and the
 * tags to remove.
 */
package com.yahoo.onepush.notification.registration.tag;

import com.yahoo.onepush.notification.OperationError;
import com.yahoo.onepush.notification.registration.Registration;

import java.util.Set;

public class UnsetTagsOperationContext extends TagSetOperationContext {
    public UnsetTagsOperationContext(OperationError error, Registration registration, Set<String> tags) {
        super(error, registration, tags);
    }
}
