/*
 * Carries the settings a presenter needs to bind a product's images: scale type, image cap, ad
 * preloading and an optional top-right view factory.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.widget.ImageView

import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCExtraViewFactory
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

internal data class ProductImagePresentSpec(
        val product: MNCProduct,
        val scaleType: ImageView.ScaleType,
        val preloadForAds: Boolean = false,
        val imageLimit: Int = 6,
        val topRightViewFactory: IMNCExtraViewFactory? = null
)
