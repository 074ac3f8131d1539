/*
 * Maps a search chain and two flags to a chain name. The ads flag adds _ic, and backfill adds _cb
 * after it.
 */
package com.yahoo.mobile.client.android.monocle.criteria.uther

internal enum class UtherSearchChain {
    Auction {
        // Example: backfill true and ads true gives auction_ic_cb. The four cases cover every pair
        // of flags, so the else branch is never taken.
        override fun getValue(backfill: Boolean, ads: Boolean) = when {
            backfill.not() && ads.not() -> "auction"
            backfill.not() && ads -> "auction_ic"
            backfill && ads.not() -> "auction_cb"
            backfill && ads -> "auction_ic_cb"
            else -> null
        }
    },
    Store {
        override fun getValue(backfill: Boolean, ads: Boolean) = when {
            backfill.not() && ads.not() -> "store"
            backfill.not() && ads -> "store_ic"
            backfill && ads.not() -> "store_cb"
            backfill && ads -> "store_ic_cb"
            else -> null
        }
    },
    /**
     * This constant and HkShopping ignore ads, so only backfill changes their name.
     */
    HkAuction {
        override fun getValue(backfill: Boolean, ads: Boolean) = when {
            backfill.not() -> "hkauction2"
            backfill -> "hkauction2_cb"
            else -> null
        }
    },
    HkShopping {
        override fun getValue(backfill: Boolean, ads: Boolean) = when {
            backfill.not() -> "hkbrandstore"
            backfill -> "hkbrandstore_cb"
            else -> null
        }
    };

    /**
     * Return type is nullable only because of the else branches; every constant shown returns a
     * non-null name.
     */
    abstract fun getValue(backfill: Boolean, ads: Boolean): String?
}
