package com.yahoo.onepush.notification.comet;

import android.content.Context;

import com.yahoo.onepush.notification.comet.client.Client;

import java.util.ArrayList;
import java.util.List;

/**
 * A long-poll (Bayeux) connection to the comet server: channels are subscribed through it and
 * their messages handed to the listener given. It listens while the app is in the foreground.
 */
public abstract class CometService {

    /**
     * Outcome of a subscribe or unsubscribe.
     */
    public interface OperationListener {
        void onSuccess();

        void onFailure(CometException e);
    }

    /**
     * Receives each message of a subscribed channel, as JSON text.
     */
    public interface MessageListener {
        void onReceive(String message);
    }

    private static Context appContext;
    private static final List<CometService> services = new ArrayList<>();

    protected final Client client;

    protected CometService(String baseUrl, Client.ClientIdStorage clientIdStorage, Context context) {
        synchronized (CometService.class) {
            appContext = context.getApplicationContext();
            services.add(this);
        }
        client = new Client(baseUrl, clientIdStorage);
    }

    public static synchronized Context getAppContext() {
        return appContext;
    }

    public void subscribe(String channel, OperationListener operationListener, MessageListener messageListener) {
        client.subscribe(channel, operationListener, messageListener);
    }

    public void unsubscribe(String channel, OperationListener operationListener) {
        client.unsubscribe(channel, operationListener);
    }

    public static void resumeAll() {
        for (CometService service : copyOfServices()) {
            service.client.resume();
        }
    }

    public static void pauseAll() {
        for (CometService service : copyOfServices()) {
            service.client.pause();
        }
    }

    private static synchronized List<CometService> copyOfServices() {
        return new ArrayList<>(services);
    }
}
