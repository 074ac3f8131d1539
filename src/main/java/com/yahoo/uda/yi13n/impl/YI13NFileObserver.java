/*
 * Watches one directory with Android's FileObserver and passes each close-after-write event to the
 * listener, along with the file name relative to that directory.
 */
package com.yahoo.uda.yi13n.impl;

import android.os.FileObserver;

import com.yahoo.uda.yi13n.internal.Observer;

public class YI13NFileObserver  extends FileObserver{
    public static final String TAG = "YI13NFileObserver";
    private String path;
    private Observer.onFileChanged listener;

    public YI13NFileObserver(String path, VNodeDataProvider listener){
        super(path);
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void onEvent(int event, String path)
    {
        // FileObserver passes a null path for events on the watched directory itself; these are
        // dropped.
        if(path == null )
        {
            Logger.d(TAG, "path is empty");
            return;
        }

        StringBuilder builder = new StringBuilder();

        // event is a bit mask; only writes that end in a close are forwarded, and other events are
        // ignored.
        if ((event & FileObserver.CLOSE_WRITE) != 0)
        {
            builder.append(this.path + "/" + path + " is written and closed\n");
            Logger.d(TAG, builder.toString());
            listener.onChanged(path, event);
        }
    }

}
