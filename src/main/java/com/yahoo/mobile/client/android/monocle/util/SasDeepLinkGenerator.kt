/*
 * Builds deep-link URLs for the Sas shopping property by passing product, promotion and search
 * requests to PWECURLComposer tagged with PWProperty.Sas. It also supplies the package name to
 * DefaultDeepLinkGenerator. The object holds no state, and each of the three overrides ignores its
 * MNCAppProperty argument.
 */
package com.yahoo.mobile.client.android.monocle.util

import com.yahoo.mobile.client.android.libs.planeswalker.core.PWECURLComposer
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCPromotion

object SasDeepLinkGenerator : DefaultDeepLinkGenerator() {
    override val packageName: String
        get() = "com.yahoo.mobile.client.android.ecshopping"

    override fun generateProductItemUrl(property: MNCAppProperty, product: MNCProduct): String? =
            PWECURLComposer.generateItemUrl(
                    PWECURLComposer.PWProperty.Sas,
                    product.id)

    /**
     * The seller id is null when the promotion has no seller, and it is passed to the composer
     * unchanged.
     */
    override fun generatePromotionUrl(property: MNCAppProperty, promotion: MNCPromotion): String? =
            PWECURLComposer.generatePromotionUrl(
                    PWECURLComposer.PWProperty.Sas,
                    promotion.seller?.id,
                    promotion.id
            )

    override fun generateSrpUrl(property: MNCAppProperty, keyword: String): String? =
            PWECURLComposer.generateSRPUrl(
                    PWECURLComposer.PWProperty.Sas,
                    keyword)

}
