/*
 * Holds a shipment name, read from the JSON key ec_shipment, and a count string. Both can be set
 * only inside the class, through its Builder or from a Parcel. Equality and hash code use the name
 * alone, and the Parcel is written and read in name-then-count order.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

class MNCDefaultShipment : MNCDataModel, Parcelable {


    @SerializedName("ec_shipment")
    var name : String? = null
        private set
    var count : String? = null
        private set

    constructor(input: Parcel) {
        name = input.readString()
        count = input.readString()
    }

    constructor() {
        name        = null
        count       = null
    }

    /**
     * The other shipment must have a non-null name equal to this one's, so two shipments whose
     * names are both null are never equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null)
            return false
        else if (other !is MNCDefaultShipment)
            return false

        else if (other.name != null)
            return other.name == name

        return false
    }

    override fun hashCode(): Int {
        return name?.hashCode() ?: 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(count)
    }

    companion object {
        const val DEFAULT_SHIPMENT_METRO_EXPRESS = "metro_express"

        @JvmField
        val CREATOR: Parcelable.Creator<MNCDefaultShipment> = object : Parcelable.Creator<MNCDefaultShipment> {

            override fun createFromParcel(`in`: Parcel): MNCDefaultShipment {
                return MNCDefaultShipment(`in`)
            }

            override fun newArray(size: Int): Array<MNCDefaultShipment?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Builder {
        /**
         * Each Builder wraps one instance and build returns that same object, so setter calls made
         * after build still change it.
         */
        private val defaultShipment: MNCDefaultShipment = MNCDefaultShipment()

        fun setName(name: String) = apply {defaultShipment.name = name}

        fun setCount(count: String) = apply {defaultShipment.count = count}

        fun build(): MNCDefaultShipment {
            return defaultShipment
        }
    }
}
