package com.yahoo.mobile.client.android.monocle.view.listener

import android.location.Location
import com.yahoo.mobile.client.android.monocle.model.MNCMetroLocation

/**
 * Used to allow MNC to talk back to its caller when the MNC fragment retrieves a new location
 */

interface IMNCLocationUpdateListener {
    /**
     * Call this method when the Monocle Environment has retrieved a new location.
     *
     * @param metroLocation the location, or null we don't know the location
     * @param gpsLocation   the updated android [Location]
     */
    fun onLocationUpdate(metroLocation: MNCMetroLocation?, gpsLocation: Location?)

}
