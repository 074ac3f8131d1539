/*
 * Runs the network fetch carried by a FetchCommand and routes the command by the fetch outcome.
 * With no error, the same command moves on to HandlingFetchResult. On a failure, the error is
 * logged to analytics when present and sent to the listener, and the command moves to
 * WaitingNextRetry.
 */
package com.yahoo.android.yconfig.internal.state;

import com.yahoo.android.yconfig.ConfigManagerError;
import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.android.yconfig.internal.FetchCommand;
import com.yahoo.android.yconfig.internal.FetchListener;
import com.yahoo.android.yconfig.internal.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

import gardarel.stateside.noandr.CommandExecution;
import gardarel.stateside.noandr.ControlState;

/**
 * Fetching state is going to fetch config JSON from server.
 */
public class Fetching implements ControlState {

    @Override
    public Object onCommand(final Object command, CommandExecution execution) {
        // Any other command type is ignored, and no transition is requested.
        if (!(command instanceof FetchCommand)) {
            return null;
        }
        FetchCommand cmd = FetchCommand.class.cast(command);
        cmd.fetcher.run();
        // The error is read only after run() returns, so a null error here is what sends the
        // command on to have its result handled.
        ConfigManagerError error = cmd.fetcher.getError();
        if (error == null) {
            execution.requestTransitionTo(HandlingFetchResult.class, cmd);
        } else {
            String errorMessage = "fetch error:" + error.toString();
            if(ConfigManagerImpl.getAnalytics() != null) {
              Map<String, Object> paramMap = new HashMap<>();
              paramMap.put(Analytics.PARAM_DETAIL, error.toString());
              // The elapsed time counts from cmd.startTime, which Starting stamps. For example, a
              // start of 1000 and a current time of 1750 log 750 ms.
              ConfigManagerImpl.getAnalytics().logDataReceivedEvent(error.getCode(),
                  System.currentTimeMillis() - cmd.startTime, paramMap);
            }
            FetchListener listener = cmd.listener;
            if (listener != null) {
                listener.onError(error);
            }
            // The same command object is passed along, so its retry field carries the backoff step
            // from one attempt to the next.
            execution.requestTransitionTo(WaitingNextRetry.class, cmd);
        }
        return null;
    }

    @Override
    public String toString() {
        return "FETCHING";
    }
}
