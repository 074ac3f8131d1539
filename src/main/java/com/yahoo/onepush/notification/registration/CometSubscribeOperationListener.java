/*
 * Turns the outcome of a comet subscribe operation into a register-operation callback. Both
 * outcomes build a RegisterOperationContext from the registration's current credential and
 * notification type and deliver it to the caller's listener on the main thread. Failure reports
 * ERR_REGISTER_FAILURE with a null registration, and success reports ERR_OK with the registration
 * itself.
 */
package com.yahoo.onepush.notification.registration;

import com.yahoo.onepush.notification.OperationError;
import com.yahoo.onepush.notification.Utility;
import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.CometService;

public class CometSubscribeOperationListener implements CometService.OperationListener {
    private IRegisterOperationListener listener;
    private Registration registration;

    public CometSubscribeOperationListener(IRegisterOperationListener listener, Registration registration) {
        this.listener = listener;
        this.registration = registration;
    }


    @Override
    public void onFailure(CometException e) {
        // With a null listener the outcome is dropped without effect, and the CometException's
        // details are never passed on.
        if(listener != null){
            // The context is built on the calling thread, so it captures the credential as of the
            // failure, not as of delivery.
            final RegisterOperationContext context =
                    new RegisterOperationContext(
                            OperationError.ERR_REGISTER_FAILURE,
                            registration.getUserCredential(),
                            registration.getNotificationType());

            Utility.invokeTaskInMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(context, null);
                }
            });
        }
    }

    @Override
    public void onSuccess() {
        if(listener != null){
            final RegisterOperationContext context =
                    new RegisterOperationContext(
                            OperationError.ERR_OK,
                            registration.getUserCredential(),
                            registration.getNotificationType());

            Utility.invokeTaskInMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(context, registration);
                }
            });
        }
    }
}
