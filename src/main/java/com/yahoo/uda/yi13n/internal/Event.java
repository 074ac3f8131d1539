/*
 * Builds one analytics event and serializes it to JSON. The constructor first pulls any _ts/_ms
 * overrides out of the caller's page params. It then merges standard reachability, device, app and
 * config data, staged extras and the caller's params, in that order, into a fresh PageParams. It
 * adds the event name and, for page views, the screen name, then validates the result.
 * toJSONObject writes the type code, sequence, timestamps and params, plus link views, click info,
 * location and telemetry when they are present.
 */
package com.yahoo.uda.yi13n.internal;

import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.ClickInfo;
import com.yahoo.uda.yi13n.LinkViews;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.Telemetry;
import com.yahoo.uda.yi13n.impl.Logger;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    public static final String TAG = "Event";
    /**
     * Each type has a short wire code from toString, and eventTypeForString maps those codes back
     * to types.
     */
    public enum EventType {
        PAGEVIEW, EVENT, CLICK, LINKVIEWS, DUMMY, EXCEPTION, ORIENTATION_CHANGE, TELEMETRY;
        /**
         * Can be called on any constant because the receiver is unused. Unmatched strings,
         * including "dummy", fall through to DUMMY, and a null string throws NullPointerException.
         * Example: "lv" gives LINKVIEWS and "xyz" gives DUMMY.
         */
        public EventType eventTypeForString(String string) {
            if (string.equals("pv")) {
                return PAGEVIEW;
            } else if (string.equals("ev")) {
                return EVENT;
            } else if (string.equals("cl")) {
                return CLICK;
            } else if (string.equals("lv")) {
                return LINKVIEWS;
            } else if (string.equals("exception")) {
                return EXCEPTION;
            } else if (string.equals("orient_change")) {
                return ORIENTATION_CHANGE;
            } else if (string.equals("telemetry")) {
                return TELEMETRY;
            }
            return DUMMY;
        }

        public String toString() {
            switch (this) {
                case CLICK:
                    return "cl";
                case EVENT:
                    return "ev";
                case LINKVIEWS:
                    return "lv";
                case PAGEVIEW:
                    return "pv";
                case DUMMY:
                    return "dummy";
                case EXCEPTION:
                    return "exception";
                case ORIENTATION_CHANGE:
                    return "orient_change";
                case TELEMETRY:
                    return "telemetry";
                // Needed so the method returns on every path; each constant has its own case, so
                // this branch is not reached.
                default:
                    return "";
            }
        }
    }

    private final EventType eventType;
    private final long sequence;
    /**
     * Not final because applyTimeStamps may overwrite the constructor value after it has been set.
     */
    private int timeStampSec;
    private int timeStampMs;
    private final PageParams pageParams;
    private final LinkViews linkViews;
    private final ClickInfo clickInfo;
    private final LocationData location;
    private final Telemetry telemetry;

    /**
     * Removes _ts and _ms from the caller's params even when parsing fails, so they are never
     * merged into the event params. A value that parses replaces the constructor argument; one
     * that does not is logged and the argument stays. Example: _ts "1000" and _ms "250" set the
     * fields to 1000 and 250.
     */
    private void applyTimeStamps(PageParams params) {
        if (params != null) {
            String timeStampStringSec = params.get("_ts");
            String timeStampStringMs = params.get("_ms");
            params.remove("_ts");
            params.remove("_ms");
            if (!Utils.isEmpty(timeStampStringSec))
            {
                try {
                    timeStampSec = Integer.parseInt(timeStampStringSec);
                } catch (NumberFormatException ex) {
                    Logger.e(TAG, "update time stamp exception : " + ex);
                }
            }

            if (!Utils.isEmpty(timeStampStringMs))
            {
                try {
                    timeStampMs = Integer.parseInt(timeStampStringMs);
                } catch (NumberFormatException ex) {
                    Logger.e(TAG, "update time stamp exception : " + ex);
                }
            }
        }
    }

    public Event(EventType eventType, long seq, String activityName, String eventName, PageParams pageParams, LinkViews linkViews, ClickInfo clickInfo,
                 JSONObject stagedExtras, int timeStampSec, int timeStampMs, LocationData location, ReachabilityData reachabilityData, DeviceData deviceData, CookieData cookieData,
                 AppData appData, Telemetry telemetry, Properties config, long duration) {
        this.eventType = eventType;
        this.sequence = seq;
        // Assigned before applyTimeStamps runs, so parsed overrides win over these arguments.
        this.timeStampSec = timeStampSec;
        this.timeStampMs = timeStampMs;
        this.location = location;
        this.telemetry = telemetry;

        //plug in standard data to the event
        PageParams finalPageParams = new PageParams();

        //Try apply time stamps to this event
        applyTimeStamps(pageParams);

        // Must run after applyTimeStamps, so _ts and _ms are already stripped from pageParams
        // before it is merged. Standard data goes in first so the later merges can override it.
        Utils.addToPageParams(finalPageParams, reachabilityData, deviceData, appData, config, duration);

        //Extra content from impl : new Extra content overrides old extra content
        Utils.addToPageParams(finalPageParams, stagedExtras);

        //PageParams from impl overrides copy behavior
        Utils.addToPageParams(finalPageParams, pageParams);

        // Added after the merges, so this write comes after any _E that arrived in the merged
        // params.
        if (!Utils.isEmpty(eventName))
        {
            finalPageParams.addPair("_E", eventName);
        }

        //May need to override activity name
        if (eventType == EventType.PAGEVIEW)
        {
            if (!Utils.isEmpty(activityName))
            {
                //override activity name
                finalPageParams.addPair("_sn", activityName);
            }
        }

        // Validation runs on the fully assembled params before they are stored.
        finalPageParams.validate();
        this.pageParams = finalPageParams;
        this.linkViews = linkViews;
        this.clickInfo = clickInfo;
    }

    public long getTimeStampMillis() {
        // Multiplying by 1000L makes the sum a long; in int arithmetic, any seconds value above
        // about 2.1 million would overflow. Example: 1000 s and 250 ms give 1000250.
        return this.timeStampSec * 1000L + this.timeStampMs;
    }

    /**
     * Keys t, s, _ts, _ms and pp are always written; lv, ci, _loc and _telemetry are written only
     * for non-null parts.
     */
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("t", this.eventType.toString());
            o.put("s", this.sequence);
            o.put("_ts", this.timeStampSec);
            o.put("_ms", this.timeStampMs);
            o.put("pp", this.pageParams.toJSONObject());
            if (linkViews != null) {
                o.put("lv", this.linkViews.toJSONArray());
            }
            if (clickInfo != null) {
                o.put("ci", this.clickInfo.toJSONObject());
            }

            if (location != null) {
                o.put("_loc", this.location.toJSONObject());
            }

            if (telemetry != null) {
                o.put("_telemetry", this.telemetry.toJSONObject());
            }
        } catch (JSONException excp) {
            Logger.e(TAG, "Error happened when converting event to json object", excp);
        }
        return o;
    }
}
