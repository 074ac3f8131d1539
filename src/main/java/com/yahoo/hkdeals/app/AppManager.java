/*
 * Keeps a static stack of live activities plus a singleton holding the application context, so
 * screens can be looked up, finished, or the whole app relaunched. Activities enter through
 * pushActivity and leave through popActivity. popAllActivityExceptOne finishes every tracked
 * activity, relaunches the launcher activity and ends the process. init must run before
 * getActivityManager, which otherwise returns null.
 */
package com.yahoo.hkdeals.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Stack;

public class AppManager {
    /**
     * Created by the first pushActivity call, so it stays null until then.
     */
    private static Stack<Activity> activityStack;
    private static AppManager instance;

    private Context appContext;

    private AppManager(Context appContext) {
        this.appContext = appContext;
    }

    private void restartApp() {
        Intent launchIntent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        appContext.startActivity(launchIntent);
    }

    public static AppManager getActivityManager() {
        return instance;
    }

    public static void init(Context appContext) {
        if (instance == null) instance = new AppManager(appContext);
    }

    /**
     * Returns the most recently pushed activity and throws NoSuchElementException when the stack
     * is empty.
     */
    public Activity currentActivity() {
        return activityStack.lastElement();
    }

    public void popActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            activityStack.remove(activity);
        }
    }

    public void popAllActivityExceptOne() {
        try {
            for (Activity activity : activityStack)
                if (activity != null) activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            restartApp();
            // Runs after restartApp has queued the launch intent, so the relaunched activity comes
            // up in a new process.
            System.exit(0);
        }
    }

    public void pushActivity(Activity activity) {
        if (activityStack == null) activityStack = new Stack<>();
        // The contains check keeps each activity in the stack at most once, so a single remove in
        // popActivity takes it out fully.
        if (!activityStack.contains(activity)) activityStack.add(activity);
    }
}
