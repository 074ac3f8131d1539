package com.yahoo.mobile.client.android.monocle.uimodel

/**
 * Represents the target entity that can be liked.
 */
enum class MNCLikeTarget {
    /**
     * Renaming or reordering entries changes their names and ordinals.
     */
    Product,

    Seller
}
