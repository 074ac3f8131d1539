/*
 * Holds a mutable city, district and coordinate pair, any of which may be null, and carries them
 * through a Parcel. writeToParcel and the Parcel constructor use the same order (city, district,
 * latitude, longitude), so a change to one must be made in both. isValid needs all four fields,
 * while toGpsLocation needs only the coordinates.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.location.Location
import android.os.Parcel
import android.os.Parcelable

data class MNCMetroLocation constructor(
        var city: String?,
        var district: String?,
        var latitude: Double?,
        var longitude: Double?
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readValue(Double::class.java.classLoader) as? Double) {
    }

    fun isValid(): Boolean {
        return city != null
                && district != null
                && latitude != null
                && longitude != null
    }

    fun toGpsLocation(provider: String): Location? {
        // Local copies let the compiler treat the mutable properties as non-null; with latitude
        // 25.0 and longitude null the result is null.
        val lat = latitude
        val lng = longitude
        return if (lat != null && lng != null) {
            Location(provider).apply {
                latitude = lat
                longitude = lng
            }
        } else {
            null
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(city)
        parcel.writeString(district)
        parcel.writeValue(latitude)
        parcel.writeValue(longitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MNCMetroLocation> {
        override fun createFromParcel(parcel: Parcel): MNCMetroLocation {
            return MNCMetroLocation(parcel)
        }

        override fun newArray(size: Int): Array<MNCMetroLocation?> {
            return arrayOfNulls(size)
        }
    }
}
