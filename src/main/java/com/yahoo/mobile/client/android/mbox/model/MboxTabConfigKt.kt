/*
 * Reads an Int count, then that many serializable-key and Long-value pairs from a Parcel into a
 * map.
 */
package com.yahoo.mobile.client.android.mbox.model

import android.os.Parcel

import com.yahoo.mobile.client.android.mbox.tracking.MboxSpaceType

internal fun Parcel.readSpaceTypeLongMap() = (0 until readInt()).map {
    readSerializable() as MboxSpaceType to readLong()
}.toMap()
