package com.yahoo.onepush.notification;

import android.app.Application;
import android.content.Context;

import com.yahoo.onepush.notification.registration.CometMessageListener;
import com.yahoo.onepush.notification.registration.CometSubscribeOperationListener;
import com.yahoo.onepush.notification.registration.IRegisterOperationListener;
import com.yahoo.onepush.notification.registration.IRegistrationMessageListener;
import com.yahoo.onepush.notification.registration.Registration;
import com.yahoo.onepush.notification.registration.credential.UserCredential;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the push SDK: registers a user for a producer's notifications, which then arrive over
 * the comet channel of the registration.
 */
public class NotificationService {

    private static Context appContext;
    private static final Map<String, NotificationService> instances = new HashMap<>();

    private final String producerId;

    private NotificationService(String producerId) {
        this.producerId = producerId;
    }

    /**
     * Must come first: keeps the application context, sets the log level and follows the app's
     * activities to know when it is in the foreground.
     */
    public static synchronized void initialize(Context context, Log.Level logLevel) {
        Log.setLevel(logLevel);
        if (appContext == null) {
            appContext = context.getApplicationContext();
            ((Application) appContext).registerActivityLifecycleCallbacks(new NotificationActivityLifecycleCallbacks());
        }
    }

    public static synchronized Context getAppContext() {
        return appContext;
    }

    /**
     * The service for one producer; the application id names the same producer's app.
     */
    public static synchronized NotificationService getInstance(String producerId, String applicationId) {
        NotificationService service = instances.get(producerId);
        if (service == null) {
            service = new NotificationService(producerId);
            instances.put(producerId, service);
        }
        return service;
    }

    /**
     * Subscribes to the registration's comet channel; the listener gets the outcome on the main
     * thread, and the registration with it on success.
     */
    public void register(UserCredential credential, NotificationType notificationType,
                         IRegisterOperationListener listener) {
        Registration registration = new Registration(producerId, credential, getAppContext(), notificationType);
        registration.getPrivateCometSerivce().subscribe(registration.getCometChannel(),
                new CometSubscribeOperationListener(listener, registration), new CometMessageListener(registration));
    }

    /**
     * Messages of the registration go to the listener too.
     */
    public void listenToRegistration(Registration registration, IRegistrationMessageListener listener) {
        registration.addMessageListener(listener);
    }
}
