/*
 * Wraps a Bundle of free-form search criteria that callers fill through typed put overloads, and
 * carries it between components as a Parcelable. A String put with Replace overwrites the key with
 * the plain string. With Merge, the string is wrapped in an MNCFieldValue that records the option.
 * Any other option stores nothing. Code inside the module reads entries back through get and
 * keySet, and parceling writes and restores the whole Bundle.
 */
package com.yahoo.mobile.client.android.monocle.criteria

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * A plain old Bundle that allows you to apply custom, arbitrary criteria to the search.
 * Caution: This class should be used only when absolutely necessary.
 */
data class MNCExtraCriteria @JvmOverloads constructor(private val args: Bundle = Bundle()) : Parcelable {

    /**
     * The MNCFieldValue class loader lets Merge entries unparcel from the Bundle; a null bundle
     * throws on the !! assertion.
     */
    constructor(parcel: Parcel) : this(parcel.readBundle(MNCFieldValue::class.java.classLoader)!!)

    internal operator fun get(key: String): Any? = args.get(key)

    internal fun keySet(): Set<String> = args.keySet()

    fun put(key: String, value: Int) = args.putInt(key, value)

    fun put(key: String, value: Boolean) = args.putBoolean(key, value)

    fun put(key: String, value: Long) = args.putLong(key, value)

    @JvmOverloads
    fun put(key: String, value: String, option: MNCSetOption = MNCSetOption.Replace) {
        when (option) {
            MNCSetOption.Replace -> {
                args.putString(key, value)
            }
            MNCSetOption.Merge -> {
                args.putParcelable(key, MNCFieldValue(value, option))
            }
            else -> { /* no-op */
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeBundle(args)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MNCExtraCriteria> {
        override fun createFromParcel(parcel: Parcel): MNCExtraCriteria =
            MNCExtraCriteria(parcel)

        override fun newArray(size: Int): Array<MNCExtraCriteria?> = arrayOfNulls(size)
    }
}
