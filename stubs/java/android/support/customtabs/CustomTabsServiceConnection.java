package android.support.customtabs;

import android.content.ComponentName;

/**
 * Stand-in for the support library's custom tabs classes (com.android.support:customtabs, not served
 * by Maven Central), which AppAuth 0.7.1 is built against: each one hands its work to the same
 * class of androidx.browser.
 */
public abstract class CustomTabsServiceConnection extends androidx.browser.customtabs.CustomTabsServiceConnection {

    @Override
    public final void onCustomTabsServiceConnected(ComponentName name, androidx.browser.customtabs.CustomTabsClient client) {
        onCustomTabsServiceConnected(name, new CustomTabsClient(client));
    }

    public abstract void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client);
}
