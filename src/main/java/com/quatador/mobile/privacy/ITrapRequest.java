package com.quatador.mobile.privacy;

/**
 * Marker of the body sent to the consent server.
 */
interface ITrapRequest {
}
