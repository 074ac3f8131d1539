package android.support.customtabs;

import android.net.Uri;
import android.os.Bundle;

import java.util.List;

/**
 * Stand-in for the support library's custom tabs classes (com.android.support:customtabs, not served
 * by Maven Central), which AppAuth 0.7.1 is built against: each one hands its work to the same
 * class of androidx.browser.
 */
public class CustomTabsSession {
    final androidx.browser.customtabs.CustomTabsSession session;

    CustomTabsSession(androidx.browser.customtabs.CustomTabsSession session) {
        this.session = session;
    }

    public boolean mayLaunchUrl(Uri url, Bundle extras, List<Bundle> otherLikelyBundles) {
        return session.mayLaunchUrl(url, extras, otherLikelyBundles);
    }
}
