/*
 * A FIFO queue of holders. Subclasses fill it through += and callers drain it with poll, which
 * returns null once it is empty.
 */
package com.yahoo.mobile.client.android.monocle.ads

import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import java.util.LinkedList

open class BaseAdsQueue : AdsQueue {
    private val pendingProducts = LinkedList<MNCProduct>()

    val size: Int
        get() = pendingProducts.size

    override fun hasMore(): Boolean = pendingProducts.isNotEmpty()

    override fun poll(): MNCProduct? {
        if (!hasMore()) {
            return null
        }
        // The hasMore check above keeps removeFirst from throwing on an empty list.
        return pendingProducts.removeFirst()
    }

    protected operator fun plusAssign(ads: MNCProduct) {
        pendingProducts += ads
    }
}
