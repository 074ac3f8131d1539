package com.yahoo.mobile.client.android.monocle.view.listener

import android.location.Location
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.model.MNCMetroLocation

/**
 * Callbacks used by the metro express location picker
 *
 */
interface IMNCMetroExpressLocationPickerListener {
    /**
     * Whether the location picker should be opened from the filter section.
     */

    fun shouldOpenPickerFromSection(): Boolean
    /**
     * get current filter section title
     */
    fun getCurrentFilterSectionTitle(): String?

    /**
     * set loading state
     */
    fun setIsLoading(isLoading: Boolean)

    /**
     * load user location
     */
    fun loadUserLocation(callback: MonocleEnvironment.IMNCMetroLocationCallback)

    /**
     * set location
     */
    fun setLocation(metroLocation: MNCMetroLocation?, gpsLocation: Location?)

    /**
     * Show fee details
     */
    fun showFeeDetails()
}
