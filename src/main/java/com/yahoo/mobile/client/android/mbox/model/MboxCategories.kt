package com.yahoo.mobile.client.android.mbox.model

import android.os.Parcel

/**
 * Returns a map of category IDs to message types from this Parcel.
 */
fun Parcel.readCategories(): Map<String, Set<String>> =
    (0 until readInt()).map {
        readString()!! to
            (0 until readInt()).map { readString()!! }.toSet()
    }.toMap()

/**
 * Writes a map of category IDs to message types to this Parcel.
 */
fun Parcel.writeCategories(categories: Map<String, Set<String>>) {
    // Order is entry count, then each ID, its type count and types; readCategories must read
    // identically.
    writeInt(categories.size)
    for ((category, msgTypes) in categories) {
        writeString(category)
        writeInt(msgTypes.size)
        for (msgType in msgTypes) {
            writeString(msgType)
        }
    }
}
