package com.quatador.mobile.analytics;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

/**
 * Map of parameters for an event
 * Pass into {@link OathAnalytics} logEvent or logDirectEvent to add parameters to that log
 */
public final class EventParamMap extends TypeSafeMap {

    private EventParamMap() {
    }

    /**
     * Default event parameters
     * @return a new map with the default parameters
     */
    @NonNull
    public static EventParamMap withDefaults() {
        // These defaults apply whenever logEvent or logDirectEvent receives a null map. They are
        // user interaction true, reason USER_ANALYTICS (value 3) and space id 0.
        return new EventParamMap()
                .userInteraction(true)
                .reasonCode(Config.ReasonCode.USER_ANALYTICS)
                .eventSpaceId(0);
    }

    /**
     * An object set by the developer, an extra parameter associated with an event
     * @param customParams parameters of the custom object
     * @return map for chaining
     */
    @NonNull
    public EventParamMap customParams(Map<String, ?> customParams) {
        // Accepts values of any type, unlike ColdStartParamMap.customParams, which takes string
        // values only.
        put(Config.EventParam.CUSTOM_PARAMS, customParams);
        return this;
    }

    /**
     * Space the event is associated with, if any
     * @param eventSpaceId the space the event is associated with
     * @return map for chaining
     */
    @NonNull
    public EventParamMap eventSpaceId(long eventSpaceId) {
        // The long is boxed to Long to match the SPACE_ID key type.
        put(Config.EventParam.SPACE_ID, eventSpaceId);
        return this;
    }

    /**
     * Optional: The Log Direct server destination for yi13n logs
     * @param hostName a custom log direct host name
     * @return map for chaining
     */
    @NonNull
    public EventParamMap hostName(String hostName) {
        // Optional setter. It is not part of withDefaults, so maps built there carry no host name
        // unless this is called.
        put(Config.EventParam.LOG_DIRECT_HOST_NAME, hostName);
        return this;
    }

    /**
     * Set by developer to add multiple views to linkedViews
     * @param linkedViews views that can be linked by an event
     * @return map for chaining
     */
    @NonNull
    public EventParamMap linkedViews(List<Map<String, String>> linkedViews) {
        put(Config.EventParam.LINKED_VIEWS, linkedViews);
        return this;
    }

    /**
     * Set by developer to specify a priority of parameters
     * @param paramPriority a list indicating the priority of the parameters
     * @return map for chaining
     */
    @NonNull
    public EventParamMap paramPriority(List<String> paramPriority) {
        put(Config.EventParam.PARAM_PRIORITY, paramPriority);
        return this;
    }


    /**
     * Reason code relative to the event being logged
     * @param reasonCode the code explaining why the event was executed
     * @return map for chaining
     */
    @NonNull
    public EventParamMap reasonCode(Config.ReasonCode reasonCode) {
        // Stores the enum constant itself rather than its numeric value.
        put(Config.EventParam.REASON_CODE, reasonCode);
        return this;
    }

    /**
     * Optional: The name of the SDK from which the event was fired
     * @param sdkName the name of the SDK
     * @return map for chaining
     */
    @NonNull
    public EventParamMap sdkName(String sdkName) {
        put(Config.EventParam.SDK_NAME, sdkName);
        return this;
    }

    /**
     * An indication of significant user interaction when processing these parameters
     * @param userInteraction user interacted with the event
     * @return map for chaining
     */
    @NonNull
    public EventParamMap userInteraction(boolean userInteraction) {
        // withDefaults sets this to true. Pass false explicitly for events without user
        // interaction.
        put(Config.EventParam.USER_INTERACTION, userInteraction);
        return this;
    }

}
