package com.yahoo.mobile.client.android.monocle.fragment

/**
 * Order of the similar-products list: as the service ranks them, or by price from low to high.
 */
enum class MNCSimilarProductsSortType {
    Relevant,
    PriceAsc
}
