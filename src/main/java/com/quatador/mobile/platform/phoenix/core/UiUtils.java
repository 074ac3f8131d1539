/*
 * Collects stateless static helpers for the UI layer, each of which works only from the arguments
 * it receives. Some query the system for running tasks, installed packages, manifest permissions
 * or intent handlers. Others adjust a window or a view, and the rest derive values from
 * exceptions, theme attributes or account fields. No state is shared between them, so they can be
 * called in any order.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.List;

class UiUtils {

    static void setSecureFlag(Activity activity) {
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Returns true only when the top activity of the most recent task belongs to this app and is
     * not AppLockActivity, so the lock screen itself counts as not in the foreground.
     */
    static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // getRunningTasks(1) asks for only the top task; on newer Android versions it returns only
        // the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
        if (runningTasks.isEmpty()) {
            return false;
        }
        ComponentName foregroundComponentName = runningTasks.get(0).topActivity;
        return foregroundComponentName.getPackageName().equals(context.getPackageName())
                && !foregroundComponentName.getClassName().equals(AppLockActivity.class.getName());
    }

    static class ThemeUtils {
        @NonNull
        static TypedValue resolveThemeAttribute(@NonNull Context context, int attributeResId) {

            TypedValue value = new TypedValue();
            Resources.Theme theme = context.getTheme();
            // Passing true for resolveRefs follows references down to the final value, so callers
            // get the data rather than another reference.
            theme.resolveAttribute(attributeResId, value, /* resolveRefs */ true);
            return value;
        }
    }


    static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }


    /**
     * Checks the package named on the intent, not its action. Returns false for a null context, a
     * null intent, or a package the PackageManager does not know.
     */
    static boolean isPackageInstalled(Context context, Intent intent) {
        if (context != null && intent != null) {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo(intent.getPackage(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            return true;
        }
        return false;
    }

    static class CustomTabsUtils {
        /**
         * Returns the package that should open url in a custom tab. The hard-coded browser package
         * wins as soon as it appears among the VIEW handlers; otherwise the first handler in query
         * order that also exposes the custom tabs service is used. Returns null if no handler
         * does.
         */
        static String findCustomTabsPackage(Context context, String url) {

            PackageManager pm = context.getPackageManager();
            // VIEW intent for the given url.
            Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            // Get all apps that can handle VIEW intents.
            List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
            // Prefer Chrome, otherwise the first handler that supports custom tabs
            List<ResolveInfo> services = new ArrayList<>();
            // Example: for handlers [A without the service, B with it, then the hard-coded
            // browser], the browser is returned; for [A, B] alone, B is returned.
            for (ResolveInfo info : resolvedActivityList) {
                if ("com.android.chrome".equals(info.activityInfo.packageName)) {
                    return "com.android.chrome";
                }

                Intent customTabServiceAction = new Intent();
                customTabServiceAction.setAction("android.support.customtabs.action.CustomTabsService");
                customTabServiceAction.setPackage(info.activityInfo.packageName);
                // resolveService with the package set tests whether that single app implements the
                // CustomTabsService action.
                if (pm.resolveService(customTabServiceAction, 0) != null) {
                    services.add(info);
                }
            }

            if (services.isEmpty()) {
                return null;
            } else {
                return services.get(0).activityInfo.packageName;
            }
        }
    }

    static class ProgressBarUtils {
        static void hideProgressBar(ProgressBar progressBar) {
            // Null bars are left alone, as are bars that are already GONE or INVISIBLE.
            if (progressBar != null && progressBar.getVisibility()==View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scans the app's own requested permissions for an exact string match. A missing package, a
     * null list or an empty list all yield false.
     */
    static boolean hasManifestPermission(Context context, String permission) {
        PackageInfo packageInfo = null;
        String packageName = context.getPackageName();
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            if (requestedPermissions != null && requestedPermissions.length > 0){
                for (String reqPermission : requestedPermissions) {
                    if (reqPermission.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            PhoenixUtils.PhoenixLogger.logInfo("UIUtils", "Error while checking for permissions in manifest. " + e.getMessage());
        }
        return false;
    }

    /**
     * Walks the exception and then its cause chain. For example, a RuntimeException wrapping an
     * IOException matches IOException.class. Subclasses match too, because isInstance is used.
     */
    static boolean isCausedBy(@NonNull Exception exception, @NonNull Class<? extends Throwable> cause) {
        if (cause.isInstance(exception)) {
            return true;
        }
        Throwable throwable = exception.getCause();
        while (throwable != null) {
            if (cause.isInstance(throwable)) {
                return true;
            }
            throwable = throwable.getCause();
        }
        return false;
    }

    static Bitmap getDefaultProfileBitmap(Context context) {
        // Converts the default profile drawable into a Bitmap through the shared
        // AvatarBitmapProcessor.
        return AvatarBitmapProcessor.getInstance().drawableToBitmap(context.getResources().getDrawable(R.drawable.phoenix_profile_image_default));
    }

    static String getDisplayNameOrNickname(IAccount account) {
        // Prefers the display name and falls back to the nickname when the display name is null or
        // empty; the nickname may itself be empty or null.
        return TextUtils.isEmpty(account.getDisplayName()) ? account.getNickname() : account.getDisplayName();
    }
}
