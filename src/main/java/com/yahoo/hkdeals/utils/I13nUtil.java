package com.yahoo.hkdeals.utils;

import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.EventParamMap;
import com.quatador.mobile.analytics.OathAnalytics;
import com.yahoo.hkdeals.utils.annotations.I13nParams;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics events: a payload names the event, its space id and its parameters, and is
 * logged as a tap event. A page object (screen, component) lends its @I13nParams fields as
 * parameters, e.g. a fragment's screen_name.
 */
public class I13nUtil {

    private I13nUtil() {
    }

    /**
     * A payload without an event name is not logged.
     */
    public static void logForAnalytics(I13nPayload payload) {
        if (payload == null || StringUtils.isEmpty(payload.eventName)) {
            return;
        }
        EventParamMap paramMap = EventParamMap.withDefaults().userInteraction(true).customParams(payload.params);
        if (payload.spaceId > 0) {
            paramMap.eventSpaceId(payload.spaceId);
        }
        OathAnalytics.logEvent(payload.eventName, Config.EventType.STANDARD, Config.EventTrigger.TAP, paramMap);
    }

    public static void logException(Throwable throwable) {
        YCrashManager.logHandledException(throwable);
    }

    /**
     * Screens that log their own screen view.
     */
    public interface IScreenViewCallback {
        void logScreen();
    }

    public static class I13nPayload {
        public final String eventName;
        public final long spaceId;
        public final Map<String, Object> params;

        I13nPayload(String eventName, long spaceId, Map<String, Object> params) {
            this.eventName = eventName;
            this.spaceId = spaceId;
            this.params = params;
        }
    }

    public static class I13nPayloadBuilder {
        private final long spaceId;
        private final Map<String, Object> params = new HashMap<>();
        private String eventName;

        public I13nPayloadBuilder(long spaceId) {
            this.spaceId = spaceId;
        }

        /**
         * For an event of a page: the page's @I13nParams fields become parameters.
         */
        public I13nPayloadBuilder(Object page) {
            this.spaceId = 0;
            setParam(page);
        }

        public I13nPayloadBuilder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public I13nPayloadBuilder setParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        /**
         * Adds every field of the object's class (static or not) marked @I13nParams, under the
         * annotation's name or else the field name. A null object adds nothing.
         */
        public I13nPayloadBuilder setParam(Object page) {
            if (page == null) {
                return this;
            }
            for (Class<?> type = page.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    I13nParams annotation = field.getAnnotation(I13nParams.class);
                    if (annotation == null) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        Object value = field.get(Modifier.isStatic(field.getModifiers()) ? null : page);
                        String name = StringUtils.isEmpty(annotation.name()) ? field.getName() : annotation.name();
                        params.put(name, value);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            return this;
        }

        public I13nPayload build() {
            return new I13nPayload(eventName, spaceId, params);
        }
    }
}
