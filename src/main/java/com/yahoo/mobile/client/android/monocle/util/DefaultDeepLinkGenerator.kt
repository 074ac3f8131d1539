package com.yahoo.mobile.client.android.monocle.util

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCPromotion

/**
 * Any DefaultDeepLinkGenerator throw exception when call any link generation method.
 * Use default deep link generator as a placeholder, to indicate br does not support
 * any deep link integration.
 */
open class DefaultDeepLinkGenerator : DeepLinkGenerator() {

    /**
     * Every member throws IllegalStateException, so callers must only use this for properties
     * known to support deep links, or catch it. Subclasses override what they support and inherit
     * the throwing rest.
     */
    override val packageName: String
        get() = throw IllegalStateException("This property not support any deep link")

    override fun generateProductItemUrl(
        property: MNCAppProperty,
        product: MNCProduct
    ): String? {
        throw IllegalStateException("This property can't generate deeplink for product item page")
    }

    override fun generateSrpUrl(
        property: MNCAppProperty,
        keyword: String
    ): String? {
        throw IllegalStateException("This property can't generate deeplink for SRP")
    }

    override fun generatePromotionUrl(
        property: MNCAppProperty,
        promotion: MNCPromotion
    ): String? {
        throw IllegalStateException("This property can't generate deeplink for promotion url")
    }
}
