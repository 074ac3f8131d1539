package com.yahoo.onepush.notification.registration;

import java.util.List;

/**
 * Callback for a get-registrations request. Check the context's error before using the list.
 */
public interface IGetRegistrationsOperationListener {
    /**
     * A callback function when get registrations operation completes.
     * @param operationContext the operation context includes detail information for the registration operation.
     * @param allRegistrations all registrations created by the credential.
     */
    void onComplete(GetRegistrationsOperationContext operationContext, List<Registration> allRegistrations);
}
