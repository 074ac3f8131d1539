/*
 * Listener interfaces: one receives a data record together with the provider that sent it, the
 * other receives a file name and an int status.
 */
package com.yahoo.uda.yi13n.internal;

import com.yahoo.uda.yi13n.impl.ProviderBase;

public interface Observer {
    public interface OnDataChangeObserver {
        void onReceived(ProviderBase sender, DataCapsuleBase data);
    }

    public interface onFileChanged {
        void onChanged(String file, int status);
    }
}
