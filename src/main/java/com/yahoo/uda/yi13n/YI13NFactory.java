/*
 * Holds the single YI13N instance in a volatile static field. getConfiguredDefault must run first,
 * and only once, to build it from the application and properties. getDefault returns that instance
 * afterwards and throws before it exists.
 */
package com.yahoo.uda.yi13n;

import android.app.Application;

import com.yahoo.actorkit.ExecutorQueue;
import com.yahoo.uda.yi13n.impl.YI13NImpl;

import java.util.Properties;

public class YI13NFactory  {

    private static volatile YI13N instance = null;

    public static YI13N getConfiguredDefault(Application application, Properties properties) throws Exception {
        // This check is outside the lock, so two racing first calls can both pass it; the inner
        // null check lets only one construct the instance, and both return it.
        if (instance != null) {
            throw new Exception("getConfiguredDefault has been called twice");
        }
        synchronized (YI13NFactory.class) {
            if (instance == null) {
                instance = new YI13NImpl(new ExecutorQueue("Executor queue for YI13N", 30), null, null, null , null, null, null, null,
                        properties, application);
            }
        }
        return instance;
    }

    public static YI13N getDefault() throws Exception
    {
        if(instance == null)
        {
            throw new Exception("Please use getConfiguredDefault to initialize YI13N first");
        }
        return instance;
    }

    public static void wipe()
    {
        ;
    }

    /**
     * Replaces the instance under the same lock used for creation; afterwards getConfiguredDefault
     * throws, and getDefault returns the new value or throws if null was set.
     */
    protected static void setDefault(YI13N instance)
    {
        synchronized (YI13NFactory.class) {
            YI13NFactory.instance = instance;
        }
    }
}
