package cn.pelsanex.core;

import android.app.Activity;
import android.app.Application;

import java.util.Stack;

/**
 * Application of the framework. activityStack holds the open framework screens, the newest on
 * top: BasicActivity pushes itself when created and removes itself when destroyed.
 */
public class BasicApplication extends Application {

    public static final Stack<Activity> activityStack = new Stack<>();
}
