package com.quatador.mobile.privacy;

/**
 * Marker of an answer of the consent server.
 */
interface ITrapResponse {
}
