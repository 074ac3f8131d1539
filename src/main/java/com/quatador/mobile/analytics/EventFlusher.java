package com.quatador.mobile.analytics;

/**
 * Flushes the events held by the YI13n library
 */
class EventFlusher {

    /**
     * Tells YI13n to flush its internal buffers of events.
     */
    static void flushEvents() {
        // Delegates to the shared Yi13n instance; this class holds no events itself.
        Yi13nHolder.getInstance().flush();
    }
}
