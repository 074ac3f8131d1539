/*
 * Carries the inputs for a similar-products request: a product, tracking params, a UI spec, a roi
 * string, an image URL or file, and two optional integers. The data can move between Android
 * components as a Parcel. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. CREATOR hands each Parcel to that constructor
 * and builds arrays for the platform.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

import android.os.Parcel
import android.os.Parcelable
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import java.io.File

data class MNCSimilarProductsConditionData(
    var product: MNCProduct? = null,
    var customTrackingParams: MNCTrackingParams? = null,
    var uiSpec: MNCSimilarProductsUiSpec? = null,
    var roi: String? = null,
    var imageUrl: String? = null,
    var imageFile: File? = null,
    var modelVersion: Int? = null,
    var detectedCategory: Int? = null,
) : Parcelable {

    /**
     * Reads must follow the order of writeToParcel exactly, because reading one field out of order
     * shifts every read after it.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(MNCProduct::class.java.classLoader),
        parcel.readParcelable(MNCTrackingParams::class.java.classLoader),
        parcel.readParcelable(MNCSimilarProductsUiSpec::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readSerializable() as File?,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(product, flags)
        parcel.writeParcelable(customTrackingParams, flags)
        parcel.writeParcelable(uiSpec, flags)
        parcel.writeString(roi)
        parcel.writeString(imageUrl)
        parcel.writeSerializable(imageFile)
        parcel.writeValue(modelVersion)
        parcel.writeValue(detectedCategory)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MNCSimilarProductsConditionData> {
        override fun createFromParcel(parcel: Parcel): MNCSimilarProductsConditionData {
            return MNCSimilarProductsConditionData(parcel)
        }

        override fun newArray(size: Int): Array<MNCSimilarProductsConditionData?> {
            return arrayOfNulls(size)
        }
    }
}
