/*
 * Base for tag-operation results, pairing the error code with the Registration that was operated
 * on.
 */
package com.yahoo.onepush.notification.registration.tag;

import com.yahoo.onepush.notification.OperationContext;
import com.yahoo.onepush.notification.OperationError;
import com.yahoo.onepush.notification.registration.Registration;

abstract class RegistrationOperationContext extends OperationContext {
    private Registration registration;

    RegistrationOperationContext(OperationError error, Registration registration){
        super(error);
        this.registration = registration;
    }

    public Registration getRegistration() {
        return registration;
    }

    @Override
    public String toString() {
        // The user id is read from the registration at print time, so it reflects any later
        // updateCredential call.
        return super.toString() + " userId: " + registration.getUserCredential().getUserId();
    }
}
