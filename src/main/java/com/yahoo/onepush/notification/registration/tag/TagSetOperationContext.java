/*
 * Shared base for set and unset tag results, adding the requested tag set to the registration
 * context.
 */
package com.yahoo.onepush.notification.registration.tag;

import com.yahoo.onepush.notification.OperationError;
import com.yahoo.onepush.notification.registration.Registration;

import java.util.Set;

abstract class TagSetOperationContext extends RegistrationOperationContext {
    /**
     * The caller's set is kept as given, so later changes to it show through getTags.
     */
    private Set<String> tags;

    public TagSetOperationContext(OperationError error, Registration registration, Set<String> tags) {
        super(error, registration);
        this.tags = tags;
    }

    public Set<String> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        // Tags are not part of the printed text.
        return super.toString();
    }
}
