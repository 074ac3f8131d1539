/*
 * The terminal state of a fetch run. For a fetch command it notifies that command's listener, if
 * it has one, that the run is over. Any other command is ignored. It always returns null.
 */
package com.yahoo.android.yconfig.internal.state;

import com.yahoo.android.yconfig.internal.FetchCommand;
import com.yahoo.android.yconfig.internal.FetchListener;

import gardarel.stateside.noandr.CommandExecution;
import gardarel.stateside.noandr.ControlState;

/**
 * Last state of a fetch run: tells the run's listener it has finished.
 */
public class Done implements ControlState {

    @Override
    public Object onCommand(Object command, CommandExecution execution) {
        // Commands of any other type pass through with no effect.
        if (!(command instanceof FetchCommand)) {
            return null;
        }
        // A fetch command without a listener simply ends with no notification.
        FetchListener listener = FetchCommand.class.cast(command).listener;
        if (listener != null) {
            listener.onFinished();
        }
        return null;
    }

    @Override
    public String toString() {
        return "DONE";
    }
}
