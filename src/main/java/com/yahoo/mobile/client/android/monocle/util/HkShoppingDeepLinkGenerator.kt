package com.yahoo.mobile.client.android.monocle.util

import com.yahoo.mobile.client.android.libs.planeswalker.core.PWECURLComposer
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCPromotion

/**
 * Deep links for the HkDeals app: package name, search URL, item URL and promotion URL.
 */
object HkShoppingDeepLinkGenerator : DefaultDeepLinkGenerator(){

    override val packageName: String get() {
        return "com.yahoo.hkdeals.DealsApp"
    }

    override fun generateSrpUrl(property: MNCAppProperty, keyword: String): String? {
        // The property argument is ignored; links always target HkDeals.
        return PWECURLComposer.generateSRPUrl(PWECURLComposer.PWProperty.HkDeals, keyword)
    }

    override fun generateProductItemUrl(property: MNCAppProperty, product: MNCProduct): String? {
        return PWECURLComposer.generateItemUrl(PWECURLComposer.PWProperty.HkDeals, product.id)
    }

    /**
     * HkDeals has no promotion page, so a promotion without its own URL gets none.
     */
    override fun generatePromotionUrl(property: MNCAppProperty, promotion: MNCPromotion): String? {
        return PWECURLComposer.generatePromotionUrl(PWECURLComposer.PWProperty.HkDeals, promotion.seller?.id, promotion.id)
    }
}
