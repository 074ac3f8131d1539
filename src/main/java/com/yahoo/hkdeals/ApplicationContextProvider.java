/*
 * Static holder for a Context set through the package-private setter; getContext returns null
 * until then.
 */
package com.yahoo.hkdeals;

import android.content.Context;

public class ApplicationContextProvider {
    private static Context context;

    static void setContext(Context context) {
        ApplicationContextProvider.context = context;
    }

    public static Context getContext(){
        return context;
    }
}
