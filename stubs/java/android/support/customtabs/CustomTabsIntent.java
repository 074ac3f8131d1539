package android.support.customtabs;

import android.content.Intent;

/**
 * Stand-in for the support library's custom tabs classes (com.android.support:customtabs, not served
 * by Maven Central), which AppAuth 0.7.1 is built against: each one hands its work to the same
 * class of androidx.browser.
 */
public class CustomTabsIntent {
    public final Intent intent;

    CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }

    public static class Builder {
        private final androidx.browser.customtabs.CustomTabsIntent.Builder builder;

        public Builder(CustomTabsSession session) {
            builder = session == null ? new androidx.browser.customtabs.CustomTabsIntent.Builder()
                    : new androidx.browser.customtabs.CustomTabsIntent.Builder(session.session);
        }

        public CustomTabsIntent build() {
            return new CustomTabsIntent(builder.build().intent);
        }
    }
}
