package com.quatador.mobile.shadowfax;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.flurry.android.marketing.core.FlurryMarketingCoreModule;
import com.quatador.mobile.privacy.PrivacyClient;
import com.quatador.mobile.privacy.PrivacyManager;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The main Shadowfax class.
 */
public class Shadowfax implements PrivacyClient {
    /**
     * A listener for receiving push token changes.
     */
    public interface TokenChangeListener {
        /**
         * Triggered when the push token changes.
         *
         * @param token The new token.
         */
        void onTokenChange(String token);
    }

    /** The application context. */
    protected Context mContext;
    @VisibleForTesting
    AppLifecycleObserver mLifecycleObserver;

    /**
     * Constructs a Shadowfax object with a given context.
     *
     * @param context Context.
     */
    protected Shadowfax(@NonNull Context context) {
        mContext = context;
        // Must run before any registration, since ShadowfaxNetworkAPI.getInstance returns null
        // until init.
        ShadowfaxNetworkAPI.init(context);
        // Registers this object so PrivacyManager can call getIdentifiers.
        registerPrivacyClient();
        EventLogger.getInstance().logNonUserInteractionEvent("shfx_sdk_initialized", null);
        /* refreshing the bcookie */
        BCookieProvider cookieProvider = BCookieProviderFactory.getDefault(context);
        // The callback is empty; only the refresh itself matters here, and its result and error
        // code are ignored.
        cookieProvider.refresh(new BCookieProvider.CompletionCallback() {
            @Override
            public void onCompleted(int errorCode, BCookieProvider provider) {
                // do nothing
            }
        });
    }

    @Override
    public Map<String, String> getIdentifiers() {
        Map<String, String> identifiersMap = new HashMap<>();
        // device id
        identifiersMap.put("messaging_sdk_device_id", DeviceIdentifiers.getLegacyDeviceId(mContext));
        return identifiersMap;
    }

    void registerPrivacyClient() {
        PrivacyManager.registerClient(this);
    }

    /**
     * Register to receive process life cycles events.
     *
     * @param context Application context.
     * @param shadowfaxNotificationManager ShadowfaxNotificationManager instance.
     */
    public void registerProcessLifeCycleEvents(@NonNull Context context, @NonNull ShadowfaxNotificationManager shadowfaxNotificationManager) {
        // Each call creates and registers a new observer and overwrites the field.
        mLifecycleObserver = new AppLifecycleObserver(context, shadowfaxNotificationManager);
        mLifecycleObserver.register();
    }

    /**
     * Sets the Handler for making API callbacks.
     *
     * @param callbackHandler Handler to use for making callbacks to application.
     */
    public synchronized void setCallbackHandler(Handler callbackHandler) {
        // Locks on this instance while passing the handler on to the Flurry marketing module.
        FlurryMarketingCoreModule.setCallbackHandler(callbackHandler);
    }

}
