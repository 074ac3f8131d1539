package com.yahoo.mobile.client.android.monocle.util

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCPromotion

/**
 * DeepLinkGenerator abstract class for generating ui integration target url.
 */
sealed class DeepLinkGenerator {

    // The application package name
    abstract val packageName: String

    // Get deep link for product item page
    abstract fun generateProductItemUrl(
        property: MNCAppProperty,
        product: MNCProduct
    ): String?

    // Get deep link for search result page
    abstract fun generateSrpUrl(property: MNCAppProperty, keyword: String): String?

    // Get deep link for promotion page
    abstract fun generatePromotionUrl(
        property: MNCAppProperty,
        promotion: MNCPromotion
    ): String?
}
