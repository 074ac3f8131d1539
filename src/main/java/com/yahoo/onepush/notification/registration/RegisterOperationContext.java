/*
 * Result context for a register operation: error code and user credential from the base class,
 * plus the notification type that was registered, exposed through NotificationTypeContext.
 */
package com.yahoo.onepush.notification.registration;

import com.yahoo.onepush.notification.NotificationType;
import com.yahoo.onepush.notification.NotificationTypeContext;
import com.yahoo.onepush.notification.OperationError;
import com.yahoo.onepush.notification.registration.credential.UserCredential;

public class RegisterOperationContext extends UserCredentialOperationContext implements NotificationTypeContext {
    NotificationType notificationType;

    public RegisterOperationContext(OperationError error, UserCredential userCredential, NotificationType notificationType) {
        super(error, userCredential);
        this.notificationType = notificationType;
    }

    @Override
    public NotificationType getNotificationType() {
        return notificationType;
    }

    @Override
    public String toString() {
        // Appends the notification type to the base text; a null notificationType would throw
        // NullPointerException here.
        return super.toString() + " notification type: " + notificationType.toString();
    }
}
