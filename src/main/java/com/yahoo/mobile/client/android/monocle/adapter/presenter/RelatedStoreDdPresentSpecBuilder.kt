/*
 * Maps a product's seller onto a RelatedStoreDdPresentSpec and takes the badge icon from the
 * global app property config.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.shouldShowBadge

class RelatedStoreDdPresentSpecBuilder {

    /**
     * With no extra or no seller, the result is the default spec, whose showBadge of false keeps
     * the badge hidden.
     */
    fun build(product: MNCProduct): RelatedStoreDdPresentSpec {
        return product.extra?.seller?.let { seller ->
            RelatedStoreDdPresentSpec(
                seller.productImageUrls,
                seller.storeName,
                seller.storeLogo,
                seller.shouldShowBadge(),
                MonocleEnvironment.config.appProperty.merchantBadgeIcon
            )
        } ?: RelatedStoreDdPresentSpec()
    }
}
