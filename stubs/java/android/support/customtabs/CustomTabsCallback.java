package android.support.customtabs;

/**
 * Stand-in for the support library's custom tabs classes (com.android.support:customtabs, not served
 * by Maven Central), which AppAuth 0.7.1 is built against: each one hands its work to the same
 * class of androidx.browser.
 */
public class CustomTabsCallback extends androidx.browser.customtabs.CustomTabsCallback {
}
