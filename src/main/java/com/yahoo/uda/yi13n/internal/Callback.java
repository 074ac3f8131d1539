/*
 * Groups the completion callbacks used by asynchronous operations. Every callback reports an int
 * status, and some also pass a result: parsed file content, a count, or a LocationData.
 */
package com.yahoo.uda.yi13n.internal;

import org.json.JSONObject;

public interface Callback {
    public interface ForceRefreshCallback {
        void onCompleted(int status);
    }
    /**
     * Same shape as ForceRefreshCallback, with a tmCount value passed alongside the status.
     */
    public interface TMForceRefreshCallback {
        void onCompleted(int status, int tmCount);
    }

    public interface FlushCallback {
        void onCompleted(int status);
    }

    public interface FileContentReadCallback {
        void onCompleted(int status, JSONObject content);
    }

    public interface FileContentWriteCallback {
        void onCompleted(int status);
    }

    public interface FileDeleteCallback {
        void onCompleted(int status);
    }

    public interface LocationDataForceOverrideCallback {
       void onCompleted(int status, LocationData locationData);
    }
}
