/*
 * Builds one "related_store_dd" holder for each seller in the search result that is not yet
 * allocated, has at least four product image URLs and owns at least one of the given products.
 * Sellers are enqueued in search result order, and polling a holder records its seller id in the
 * session.
 */
package com.yahoo.mobile.client.android.monocle.ads

import com.yahoo.mobile.client.android.monocle.model.MNCExtra
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult

class AdsQueueForRelatedStoreDd(
    session: Session,
    products: List<MNCProduct>,
    searchResult: MNCSearchResult
) : DistinctAdsQueue(session) {

    /**
     * Products with no seller id are left out, so they cannot make a seller qualify.
     */
    private val productsBySellerId = mutableMapOf<String, MutableList<MNCProduct>>()

    init {
        // group products by seller id.
        for (product in products) {
            val sellerId = product.extra?.seller?.id
            if (sellerId != null) {
                productsBySellerId.getOrPut(sellerId) { mutableListOf() }.add(product)
            }
        }

        // A null seller list leaves the queue empty, and null sellers or ids are skipped.
        searchResult.seller?.forEach { seller ->
            val sellerId = seller?.id ?: return@forEach

            // check excluded or not
            if (hasAllocated(sellerId)) {
                return@forEach
            }

            // require at least four product images and some products of this seller.
            val imageUrls = seller.productImageUrls ?: emptyList()
            // A seller with 3 image URLs is skipped; a null URL list counts as zero.
            if (imageUrls.size < 4 || !productsBySellerId.containsKey(sellerId)) {
                return@forEach
            }
            plusAssign(
                MNCProduct.Builder()
                    .setId("related_store_dd")
                    .setExtra(
                        MNCExtra.Builder()
                            .setSeller(seller)
                            .build()
                    )
                    .build()
            )
        }
    }

    override fun onAppendExcludeIds(excludeIds: MutableSet<String>, adsHolder: MNCProduct) {
        // Holders without an extra or seller record nothing.
        adsHolder.extra?.seller?.let {
            excludeIds.add(it.id)
        }
    }
}
