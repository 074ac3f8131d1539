/*
 * Result context for a get-tags operation, holding the error code and the registration queried.
 */
package com.yahoo.onepush.notification.registration.tag;

import com.yahoo.onepush.notification.OperationError;
import com.yahoo.onepush.notification.registration.Registration;

public class GetTagsOperationContext extends RegistrationOperationContext {
    public GetTagsOperationContext(OperationError error, Registration registration) {
        super(error, registration);
    }
}
