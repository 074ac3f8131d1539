/*
 * Builds a coupon card spec from a product's images and its first event's short description.
 * Colors come from the grid or list theme; unlike campaigns, there is no border tint.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

internal class CouponDdPresentSpecBuilder(private val theme: MNCTheme) {
    fun build(product: MNCProduct, displayMode: MNCDisplayMode): CouponDdPresentPresenterSpec {
        // first() throws NoSuchElementException when product.events is empty; any later events are
        // ignored.
        val event = product.events.first()
        // With no else branch, adding a new MNCDisplayMode value requires a branch here for this
        // to compile.
        return when(displayMode) {
            MNCDisplayMode.Grid -> {
                CouponDdPresentPresenterSpec(
                    images = product.images,
                    description = event.shortDescription,
                    textColor = -1,
                    cardBgColor = theme.gridItemTheme.campaignColor
                )
            }
            MNCDisplayMode.List -> {
                CouponDdPresentPresenterSpec(
                    images = product.images,
                    description = event.shortDescription,
                    textColor = theme.listItemTheme.campaignColor,
                    cardBgColor = theme.listItemTheme.campaignColor2
                )
            }
        }
    }
}
