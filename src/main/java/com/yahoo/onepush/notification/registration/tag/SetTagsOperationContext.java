/*
 * Result context for a set-tags operation, carrying the error code, the registration and the
 * requested tags.
 */
package com.yahoo.onepush.notification.registration.tag;

import com.yahoo.onepush.notification.OperationError;
import com.yahoo.onepush.notification.registration.Registration;

import java.util.Set;

public class SetTagsOperationContext extends TagSetOperationContext {
    public SetTagsOperationContext(OperationError error, Registration registration, Set<String> tags) {
        super(error, registration, tags);
    }

    /**
     * Delegates unchanged, so the printed text holds the error and user id but no tags.
     */
    @Override
    public String toString() {
       return super.toString();
    }
}
