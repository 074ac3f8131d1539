package com.quatador.mobile.analytics;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;

import com.yahoo.uda.yi13n.ClickInfo;
import com.yahoo.uda.yi13n.LinkViews;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * {@code AnalyticsProvider} implementation for Yi13N.
 */
class Yi13nProvider implements AnalyticsProvider {

    private YSNSnoopy.YSNEnvironment environment;
    private YSNSnoopy.YSNLogLevel logLevel              = YSNSnoopy.YSNLogLevel.YSNLogLevelNone;
    private Map<String, SnoopyEvent> timedEvents;

    /**
     * An init failure is logged, not thrown. Later Yi13nHolder.getInstance() calls in track() then
     * throw IllegalStateException.
     */
    Yi13nProvider(Application application, Context context, long applicationId, YSNSnoopy.YSNEnvironment environment, boolean locationEnabled, YSNSnoopy.YSNLogLevel logLevel, boolean lowLatency) {
        this.environment = environment;
        this.logLevel = logLevel;
        timedEvents = new HashMap<>();

        String appName = getAppName(context);

        // general purpose yi13n
        Properties properties = buildProperties(applicationId, appName, locationEnabled, logLevel, lowLatency);
        try {
            Yi13nHolder.init(application, properties);
        } catch (Exception ex) {
            AnalyticsUtils.logError(new IllegalStateException(ex.getMessage()), environment);
        }
    }

    private YI13N.LifeCycleEventType getLifeCycleEventType(SnoopyEvent event) {
        // Enum valueOf throws for names that are not LIFECYCLE_EVENT constants; a constant not
        // listed below maps to null.
        YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT type = YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT.valueOf(event.name);

        YI13N.LifeCycleEventType lifeCycleEventType = null;
        if (type == YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT.app_act) {
            lifeCycleEventType = YI13N.LifeCycleEventType.APP_ACTIVE;
        } else if (type == YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT.app_inact) {
            lifeCycleEventType = YI13N.LifeCycleEventType.APP_INACTIVE;
        } else if (type == YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT.app_start) {
            lifeCycleEventType = YI13N.LifeCycleEventType.APP_START;
        } else if (type == YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT.app_stop) {
            lifeCycleEventType = YI13N.LifeCycleEventType.APP_STOP;
        }

        return lifeCycleEventType;
    }

    private PageParams buildPageParams(SnoopyEvent event) {
        // "scrnname" is added only for screen views. "usergenf" and "etrg" are always added.
        PageParams pageParams = AnalyticsUtils.toPageParams(event.params);
        if (pageParams == null)
            pageParams = new PageParams();


        if (event.type == YSNSnoopy.YSNEventType.SCREENVIEW)
            pageParams.addPair("scrnname", event.name);

        pageParams.addPair("usergenf", event.userGenerated);
        pageParams.addPair("etrg", event.trigger);

        return pageParams;
    }

    /**
     * Method to add container type, container state, sequence ID and SDK name to the event params in the event
     *
     * @param event the event whose params are extended
     */
    private void addContainerParams(SnoopyEvent event) {
        if (event == null) return;
        if (event.params == null) return;

        // Writes into the given event's params. The sequence number goes in as a number;
        // "sdk_name" is omitted when details is null.
        event.params.put("container_type", event.group);
        event.params.put("container_state", event.subject);
        event.params.put("snpy_event_seq_id", event.sequenceNumber);

        if (event.details != null) {
            event.params.put("sdk_name", event.details);
        }
    }

    /**
     * Build a list of properties for YI13N
     *
     * @param yi13nApplicationId the application space id
     * @param yi13nAppName       the application name
     * @param remoteLoggingState whether location logging is enabled
     * @param appLogLevel        the application log level
     * @param lowLatency         whether batches are flushed every hour
     * @return the YI13N properties
     */
    Properties buildProperties(long yi13nApplicationId, String yi13nAppName, boolean remoteLoggingState, YSNSnoopy.YSNLogLevel appLogLevel, boolean lowLatency) {

        Properties properties = new Properties();

        // specify global app spaceid
        properties.setProperty("appspid", Long.toString(yi13nApplicationId));

        // devmode based on staging
        if (this.environment == YSNSnoopy.YSNEnvironment.DEVELOPMENT) {
            properties.setProperty("devmode", YI13N.DevMode.STAGING.toString());
        } else {
            properties.setProperty("devmode", YI13N.DevMode.PROD.toString());
        }

        // Flush batches every hour
        if (lowLatency) {
            // 3600 seconds is one hour; without lowLatency the Yi13n default flush frequency
            // applies.
            properties.setProperty("flushfreq", String.valueOf(3600));
        }

        // enable lat/lng for all events
        properties.setProperty("enable_location_logging", String.valueOf(remoteLoggingState));

        // app name
        properties.setProperty("appname", yi13nAppName);

        // yi13n log level based on app log level.. if lower than verbose -> no logging; else yi13n verbose
        if (appLogLevel.getVal() < YSNSnoopy.YSNLogLevel.YSNLogLevelVerbose.getVal()) {
            properties.setProperty("enable_console_logging", "false");
        } else {
            properties.setProperty("enable_console_logging", "true");
        }

        return properties;
    }

    /**
     * Perform the actual track operation.
     *
     * @param event the SnoopyEvent containing the event data
     */
    public void track(SnoopyEvent event) {
        // Null params are replaced on the caller's event before copying, so addContainerParams on
        // the copy has a map to write to.
        if (event.params == null) {
            event.params = new HashMap<>();
        }

        // Work on a copy of the event, keeping TimedEvent objects timed.
        SnoopyEvent trackEvent;
        // The copy keeps the TimedEvent type so the TIMED_START and TIMED_END cases below still
        // match.
        if (event instanceof TimedEvent) {
            trackEvent = new TimedEvent(event);
        } else {
            trackEvent = new SnoopyEvent(event);
        }

        String eventName = trackEvent.name;

        // add the extra container params
        addContainerParams(trackEvent);

        PageParams pageParams = buildPageParams(trackEvent);

        LinkViews linkViews = null;
        if (trackEvent.groups != null) {
            linkViews = new LinkViews(trackEvent.groups);
        }

        // we process the logging logic here
        switch (trackEvent.type) {
            case LIFECYCLE:
                Yi13nHolder.getInstance().logLifeCycleEvent(getLifeCycleEventType(trackEvent), pageParams);
                break;
            case SCREENVIEW:
                // screen views with a custom timestamp
                if (trackEvent.timestamp > 0) {
                    if (linkViews != null) {
                        Yi13nHolder.getInstance().logScreenview(eventName, trackEvent.timestamp, pageParams, linkViews);
                    } else {
                        Yi13nHolder.getInstance().logScreenview(eventName, trackEvent.timestamp, pageParams);
                    }
                } else {
                    Yi13nHolder.getInstance().logScreenview(eventName, pageParams);
                }
                break;
            case STANDARD:
            case NOTIFICATION:
                // standard named events with a custom timestamp
                if (trackEvent.timestamp > 0) {
                    if (linkViews != null) {
                        Yi13nHolder.getInstance().logEvent(trackEvent.timestamp, eventName, pageParams, linkViews);
                    } else {
                        Yi13nHolder.getInstance().logEvent(trackEvent.timestamp, eventName, pageParams);
                    }
                } else {
                    Yi13nHolder.getInstance().logEvent(eventName, pageParams);
                }
                break;
            case TIMED_START:
                // we check if the event is indeed a timed event before we start the timer
                if(trackEvent instanceof TimedEvent) {
                    TimedEvent timedEvent = ((TimedEvent) trackEvent);
                    timedEvent.start();
                    // Keyed by event name: a second start under the same name replaces the earlier
                    // timer.
                    timedEvents.put(eventName, timedEvent);

                    Yi13nHolder.getInstance().logEvent(eventName, buildPageParams(timedEvent));
                }
                break;
            case TIMED_END:
                // we check if the event is indeed a timed event before we stop the timer
                if(trackEvent instanceof TimedEvent) {
                    // The duration comes from the stored start event, not the end event. An end
                    // with no matching start sends nothing.
                    TimedEvent timedEvent = (TimedEvent) timedEvents.get(eventName);
                    if (timedEvent != null) {
                        // update the params to include duration and add to pageparams
                        long duration = timedEvent.getElapsedMillis();
                        trackEvent.params.put("evtimed", duration);
                        // Page params are rebuilt so the "evtimed" value added above is included.
                        pageParams = buildPageParams(trackEvent);

                        Yi13nHolder.getInstance().logEvent(eventName, pageParams);
                        // Removed after logging so a repeated end for the same name is ignored.
                        timedEvents.remove(eventName);
                    }
                }
                break;
            case CLICK:
                ClickInfo clickInfo = AnalyticsUtils.toClickInfo(trackEvent.extras);
                Yi13nHolder.getInstance().logClick(trackEvent.timestamp, pageParams, clickInfo);
                break;
        }

        if (logLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
            // Events are kept in EventLog only at Basic log level and above.
            EventLog.addEventEntry(trackEvent);
        }
    }

    /**
     * Set a Yi13n param that should be sent for every call.
     * <p>
     * Yi13n API only allows setting of batch level parameters.
     *
     * @param key   the param keys
     * @param value the param value
     */
    public void setStringParam(String key, String value) {
        // A batch-level param goes with every later batch, not just one event.
        Yi13nHolder.getInstance().setBatchParam(key, value);
        if (logLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
            EventLog.addLogLine("Batch - " + key + ":" + value);
        }
    }

    public void setIntParam(java.lang.String key, java.lang.Integer value) {
        Yi13nHolder.getInstance().setBatchParam(key, value);
        if (logLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
            EventLog.addLogLine("Batch - " + key + ":" + value);
        }
    }

    /**
     * Get the application name
     *
     * @param context - the context
     * @return The application name
     */
    private String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();

        if (applicationInfo != null) {
            // The label resource is tried first. loadLabel is the fallback when labelRes is 0 or
            // the resource is not found.
            if (applicationInfo.labelRes != 0) {
                try {
                    return context.getString(applicationInfo.labelRes);
                } catch (Resources.NotFoundException e) {
                }
            }
            return applicationInfo.loadLabel(context.getPackageManager()).toString();
        } else {
            return null;
        }
    }

    /**
     * See AnalyticsProvider.getId().
     */
    public int getId() {
        // Must differ from every other provider's id; FlurryProvider uses 1.
        return 2;
    }
}
