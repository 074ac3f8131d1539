package com.yahoo.mobile.client.android.monocle.fragment

import com.yahoo.mobile.client.android.monocle.adapter.presenter.ProductTagPresenter

/**
 * One product's value in a row of the comparison table; every item of a row has the row's height.
 * selected is mutable, so a tap marks the cell without copying it.
 */
open class ProductCompareRowItem(
    val itemText: String,
    val itemHeight: Int? = null
) {
    var selected: Boolean = false
}

/**
 * A row item shown as tags (the promotion row).
 */
internal class ProductCompareRowItemTags(
    val tagPresenters: List<ProductTagPresenter>,
    itemHeight: Int? = null
) : ProductCompareRowItem("", itemHeight)

/**
 * A row item shown as a rating.
 */
class ProductCompareRowItemRating(
    val rating: Float,
    itemHeight: Int? = null
) : ProductCompareRowItem(rating.toString(), itemHeight)
