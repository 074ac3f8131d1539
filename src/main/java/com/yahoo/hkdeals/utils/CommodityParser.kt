/*
 * Converts monocle search products into QueryCommodityResponse commodities.
 * parseMNCSearchToCommodities wraps each product in a Commodity, then adds an image list from
 * createImageList and an Extra from parseMNCExtraToCommodityExtra, which passes the seller to
 * parseMNCSellerToCommoditySeller. A null extra or seller yields a default-constructed object
 * rather than null.
 */
package com.yahoo.hkdeals.utils

import com.yahoo.hkdeals.model.response.QueryCommodityResponse
import com.yahoo.mobile.client.android.monocle.model.MNCExtra
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCSeller

/**
 * Nests exactly one Image, holding the product id and imageUrl, inside one ImageOne, and returns a
 * one-element list.
 */
private fun createImageList(product: MNCProduct): ArrayList<QueryCommodityResponse.ImageOne> {
    val imageSourceOne = QueryCommodityResponse.ImageOne()
    val imageSource = QueryCommodityResponse.Image()
    imageSource.id = product.id
    imageSource.url = product.imageUrl
    val imagesList = arrayListOf<QueryCommodityResponse.Image>()
    imagesList.add(imageSource)
    imageSourceOne.image = imagesList
    val imageSourcesList = arrayListOf<QueryCommodityResponse.ImageOne>()
    imageSourcesList.add(imageSourceOne)
    return imageSourcesList
}

fun parseMNCExtraToCommodityExtra(mncExtra: MNCExtra?): QueryCommodityResponse.Extra {
    val extra = QueryCommodityResponse.Extra()
    // When mncExtra is null, the returned Extra keeps its default seller.
    mncExtra?.let {
        val mncSeller = mncExtra.seller
        val seller = parseMNCSellerToCommoditySeller(mncSeller)
        extra.seller = seller
    }
    return extra
}

fun parseMNCSellerToCommoditySeller(mncSeller: MNCSeller?): QueryCommodityResponse.Seller {
    val seller = QueryCommodityResponse.Seller()
    mncSeller?.let {
        seller.id = mncSeller.id
        // The seller title comes from promotionTitle.
        seller.title = mncSeller.promotionTitle
        seller.url = mncSeller.url
    }
    return seller
}

/**
 * Produces one commodity per product, in input order. An empty input gives an empty list.
 */
fun parseMNCSearchToCommodities(products: List<MNCProduct>): List<QueryCommodityResponse.Commodity> {
    val commodities = ArrayList<QueryCommodityResponse.Commodity>()
    for (product in products) {
        val commodity = QueryCommodityResponse.Commodity(product)
        commodity.image = createImageList(product)
        commodity.extra = parseMNCExtraToCommodityExtra(product.extra)
        commodities.add(commodity)
    }
    return commodities
}
