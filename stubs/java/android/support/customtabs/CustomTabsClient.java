package android.support.customtabs;

import android.content.Context;

/**
 * Stand-in for the support library's custom tabs classes (com.android.support:customtabs, not served
 * by Maven Central), which AppAuth 0.7.1 is built against: each one hands its work to the same
 * class of androidx.browser.
 */
public class CustomTabsClient {
    private final androidx.browser.customtabs.CustomTabsClient client;

    CustomTabsClient(androidx.browser.customtabs.CustomTabsClient client) {
        this.client = client;
    }

    public static boolean bindCustomTabsService(Context context, String packageName, CustomTabsServiceConnection connection) {
        return androidx.browser.customtabs.CustomTabsClient.bindCustomTabsService(context, packageName, connection);
    }

    public boolean warmup(long flags) {
        return client.warmup(flags);
    }

    public CustomTabsSession newSession(CustomTabsCallback callback) {
        androidx.browser.customtabs.CustomTabsSession session = client.newSession(callback);
        return session == null ? null : new CustomTabsSession(session);
    }
}
