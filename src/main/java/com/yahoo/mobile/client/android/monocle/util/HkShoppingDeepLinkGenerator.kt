package com.yahoo.mobile.client.android.monocle.util

import com.yahoo.mobile.client.android.libs.planeswalker.core.PWECURLComposer
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

/**
 * Only the package name, search URL and item URL are overridden; everything else comes from
 * DefaultDeepLinkGenerator.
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
}
