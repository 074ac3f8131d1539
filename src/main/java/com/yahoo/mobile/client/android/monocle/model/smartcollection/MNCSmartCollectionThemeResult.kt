/*
 * Copies a theme by writing it into a pooled Parcel and reading it back.
 */
package com.yahoo.mobile.client.android.monocle.model.smartcollection

import android.os.Parcel

fun MNCSmartCollectionTheme.clone(): MNCSmartCollectionTheme{
    val parcel = Parcel.obtain()
    parcel.writeValue(this)
    // Rewinds so reading starts at the value just written.
    parcel.setDataPosition(0)
    val copy = parcel.readValue(MNCSmartCollectionTheme::class.java.classLoader) as MNCSmartCollectionTheme
    parcel.recycle()
    return copy
}
