package com.yahoo.onepush.notification.registration;

/**
 * Receives the register result. CometSubscribeOperationListener always invokes it on the main
 * thread.
 */
public interface IRegisterOperationListener {
    /**
     * A callback function when register operation completes.
     * @param operationContext  the operation context includes detail information for the registration operation.
     * @param registration the resulting {@link Registration} object.
     *                     It will be null when any error occurs. Please check the operation context's error in that case.
     */
    void onComplete(RegisterOperationContext operationContext, Registration registration);
}
