/*
 * Result context for a get-registrations operation, holding only the error code and the user
 * credential inherited from its base class.
 */
package com.yahoo.onepush.notification.registration;

import com.yahoo.onepush.notification.OperationError;
import com.yahoo.onepush.notification.registration.credential.UserCredential;

public class GetRegistrationsOperationContext extends UserCredentialOperationContext {
    public GetRegistrationsOperationContext(OperationError error, UserCredential userCredential) {
        super(error, userCredential);
    }
}
