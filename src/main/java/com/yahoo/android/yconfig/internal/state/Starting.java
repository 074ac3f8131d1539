/*
 * Entry state for each FetchCommand. It stamps the start time used for the elapsed-time analytics
 * in later states, and it resets retry state both on the command and in ConfigMeta. It then goes
 * to Fetching when the fetch is forced or shouldFetch allows it, and otherwise to Done.
 */
package com.yahoo.android.yconfig.internal.state;

import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.android.yconfig.internal.ConfigMeta;
import com.yahoo.android.yconfig.internal.FetchCommand;
import com.yahoo.android.yconfig.internal.data.IOUtils;

import gardarel.stateside.noandr.CommandExecution;
import gardarel.stateside.noandr.ControlState;

/**
 * Starting state of download process.
 */
public class Starting implements ControlState {

    /**
     * Returns true when no YUID mapping file exists, when the recorded app version is lower than
     * the current one, or when the time since the last successful fetch is greater than the fetch
     * interval.
     */
    private boolean shouldFetch(ConfigMeta meta) {
        boolean fetch = false;
        if(!IOUtils.doesYUIDMappingFileExist()) { //This is the first time call launch
            fetch = true;
        } else {
            if (meta.isDebug()) {
                String debugInfo = "Compare version: current=" + meta.getCurrentAppVersion()
                        + ", recorded=" + meta.getRecordedAppVersion();
            }
            if (meta.getRecordedAppVersion() < meta.getCurrentAppVersion()) {
                fetch = true;
            } else {
                long lastSuccess = meta.getTimeOfLastSuccessfulFetch();
                long currentTime = System.currentTimeMillis();
                long interval = currentTime - lastSuccess;
                long fetchInterval = meta.getFetchInterval();
                // check whether last fetch has been long before
                if (interval > fetchInterval) {
                    fetch = true;
                } else { // fetching has been done recently
                    fetch = false;
                }
            }
        }
        if (!fetch) {
            meta.isDebug();
        }
        return fetch;
    }

    @Override
    public Object onCommand(final Object command, CommandExecution execution) {
        if (!(command instanceof FetchCommand)) {
            return null;
        }
        FetchCommand cmd = FetchCommand.class.cast(command);
        cmd.startTime = System.currentTimeMillis();
        // A null retry makes WaitingNextRetry start again from the first backoff step.
        cmd.retry = null; //Clean retry on every start
        ConfigMeta meta = execution.getSystem().getCollaborator(ConfigMeta.class);
        meta.clearRetry();
        // A forced fetch skips shouldFetch entirely. The network counter rises only on the path
        // that actually fetches.
        if (cmd.isForceFetch || shouldFetch(meta)) {
            // Count new comm trial
            ConfigManagerImpl.increaseNetworkComCounter();
            execution.requestTransitionTo(Fetching.class, cmd);
        } else {
            execution.requestTransitionTo(Done.class, cmd);
        }
        return null;
    }

    @Override
    public String toString() {
        return "STARTING";
    }
}
