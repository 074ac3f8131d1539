/*
 * Moves a failed fetch one step along its backoff. When the backoff reaches ABANDON, the command
 * ends in Done. Otherwise a TimerTask that sends the same command back to Fetching is handed to
 * ConfigMeta with the step's delay.
 */
package com.yahoo.android.yconfig.internal.state;

import com.yahoo.android.yconfig.internal.ConfigMeta;
import com.yahoo.android.yconfig.internal.FetchCommand;
import com.yahoo.android.yconfig.internal.Retry;

import java.util.TimerTask;

import gardarel.stateside.noandr.CommandExecution;
import gardarel.stateside.noandr.ControlState;

/**
 * Waiting next retry.
 */
public class WaitingNextRetry implements ControlState {

    @Override
    public Object onCommand(final Object command, final CommandExecution execution) {
        if (!(command instanceof FetchCommand)) {
            return null;
        }
        FetchCommand cmd = FetchCommand.class.cast(command);
        Retry retry = cmd.retry;
        if (retry == null) {
            // The first attempt starts at the first Backoff constant; later attempts take next()
            // of the previous step.
            cmd.retry = new Retry(Retry.Backoff.values()[0]);
        } else {
            cmd.retry = new Retry(retry.getBackoff().next());
        }
        if (cmd.retry.getBackoff() == Retry.Backoff.ABANDON) {
            execution.requestTransitionTo(Done.class, cmd);
            return null;
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                execution.requestTransitionTo(Fetching.class, command);
            }
        };
        ConfigMeta meta = execution.getSystem().getCollaborator(ConfigMeta.class);
        // Seconds are converted to milliseconds as a long, so 30 s becomes 30000 ms. Starting and
        // HandlingFetchResult call clearRetry on this same ConfigMeta.
        meta.recordRetry(timerTask, cmd.retry.getSecondsToRetry() * 1000L);

        return null;
    }

    @Override
    public String toString() {
        return "WAITING_NEXT_RETRY";
    }
}
