/*
 * Bundles a Recognition with a Matrix and a view-space RectF as one immutable value, so all three
 * travel together and are compared together under data class equality.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.model

import android.graphics.Matrix
import android.graphics.RectF

data class BoundingBoxLabel(
    val recognition: Recognition,
    val boxToQueryMatrix: Matrix,
    val viewRect: RectF
) {
    override fun toString() =
        "BoundingBoxLabel(recognition=$recognition, " +
        "boxToQueryMatrix=$boxToQueryMatrix, " +
        "viewRect=$viewRect)"
}
