package com.yahoo.mobile.client.android.monocle.util

import com.yahoo.mobile.client.android.libs.planeswalker.core.PWECURLComposer
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

/**
 * AuctionDeepLinkGenerator generate ui integration and deep link for auction application.
 */
object AuctionDeepLinkGenerator : DefaultDeepLinkGenerator() {

    /**
     * Unlike DefaultDeepLinkGenerator, this returns a package name instead of throwing.
     */
    override val packageName: String
        get() = "com.yahoo.mobile.client.android.ecauction"

    /**
     * Generate deep link for auction item detail page
     */
    override fun generateProductItemUrl(property: MNCAppProperty, product: MNCProduct): String? {
        // The property argument is ignored; TwAuction is always used. generatePromotionUrl is not
        // overridden, so it still throws IllegalStateException.
        return PWECURLComposer.generateItemUrl(PWECURLComposer.PWProperty.TwAuction, product.id)
    }

    /**
     * Generate deep link for auction search result page
     */
    override fun generateSrpUrl(property: MNCAppProperty, keyword: String): String? {
        return PWECURLComposer.generateSRPUrl(PWECURLComposer.PWProperty.TwAuction, keyword)
    }
}
