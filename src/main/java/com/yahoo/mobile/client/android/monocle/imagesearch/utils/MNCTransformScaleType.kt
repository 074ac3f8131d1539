/*
 * Chooses how createMatrix scales a source to a destination of a different size.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.utils

enum class MNCTransformScaleType {
    CenterInside,
    CenterCrop,
    Fit
}
