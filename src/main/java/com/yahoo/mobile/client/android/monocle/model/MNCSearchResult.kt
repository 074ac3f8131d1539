package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel

/**
 * Elvis binds tighter than >, so a null or non-numeric count becomes -1 and fails. For example,
 * count "3" passes and "abc" does not.
 */
fun MNCSearchResult.hasMetroExpressProduct() = defaultShipments.any {
    it.name?.isNotEmpty() == true
        && it.count?.toIntOrNull() ?: -1 > 0
        && "metro_express" == it.name
}

/**
 * The count is read once, when the range is built. Null categories are skipped, so the map can
 * hold fewer entries than were written.
 */
internal fun Parcel.readCatTree(): HashMap<Int, MNCCategory> {
    val map = HashMap<Int, MNCCategory>()
    for (i in 0 until readInt()) {
        val k = readInt()
        val v = readParcelable<MNCCategory>(MNCCategory::class.java.classLoader)
        if (v != null) {
            map[k] = v
        }
    }
    return map
}

internal fun Parcel.writeCatTree(catTree: HashMap<Int, MNCCategory>, flags: Int) {
    writeInt(catTree.size)
    for ((k, v) in catTree) {
        writeInt(k)
        writeParcelable(v, flags)
    }
}
