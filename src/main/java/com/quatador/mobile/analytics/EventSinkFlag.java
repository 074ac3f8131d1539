package com.quatador.mobile.analytics;

/**
 * Marker interface.
 */
interface EventSinkFlag {
}
