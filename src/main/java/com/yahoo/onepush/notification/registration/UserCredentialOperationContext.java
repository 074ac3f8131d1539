/*
 * Base for operation results tied to a user credential, adding the credential to the error code
 * held by OperationContext.
 */
package com.yahoo.onepush.notification.registration;

import com.yahoo.onepush.notification.OperationContext;
import com.yahoo.onepush.notification.OperationError;
import com.yahoo.onepush.notification.registration.credential.UserCredential;

abstract class UserCredentialOperationContext extends OperationContext {
    private UserCredential userCredential;

    public UserCredentialOperationContext(OperationError error, UserCredential userCredential) {
        super(error);
        this.userCredential = userCredential;
    }

    public UserCredential getUserCredential() {
        return userCredential;
    }

    @Override
    public String toString() {
        // Dereferences the credential, so a context built with a null credential throws when
        // printed.
        return super.toString() + " user id: " + userCredential.getUserId();
    }
}
