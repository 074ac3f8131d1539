package com.yahoo.mobile.client.android.monocle.view

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

/**
 * A singleton to manage products in the comparison list
 */
object MNCProductsComparisonManager {

    /**
     * Holds at most 4 products, in the order they were added.
     */
    private val productList = mutableListOf<MNCProduct>()


    /**
     * Every change to the list is announced through a local broadcast with this action.
     */
    private fun notifyProductsChanged() {
        LocalBroadcastManager.getInstance(ContextRegistry.getApplicationContext())
            .sendBroadcast(Intent("action_request_comparsion_products"))
    }

    /**
     * Add a product into the comparison list
     */
    fun addProduct(product: MNCProduct) {
        // Silently ignored when the list already has 4 products, already contains one equal to
        // this, or it lacks an id or image URL.
        if (isReachLimitedSize() || productList.contains(product) || !isValid(product)) {
            return
        }

        productList.add(product)
        notifyProductsChanged()
    }

    /**
     * A product must contains productId, imageUrl
     */
    fun isValid(product: MNCProduct): Boolean {
        // An empty id or a null or empty default image URL makes the product invalid.
        return product.id.isNotEmpty()
                && !product.defaultImageUrl.isNullOrEmpty()
    }

    /**
     * Clear the comparison list
     */
    fun clear() {
        productList.clear()
        notifyProductsChanged()
    }

    /**
     * Query the size of the comparison list
     */
    val productCount: Int
        get() = productList.size


    val productIds: List<String>
        get() = productList.map {
            it.id
        }

    /**
     * Query compared products
     */
    val products: List<MNCProduct>
        get() = productList.subList(0, Math.min(4, productList.size))

    /**
     * Check if the comparison list is empty
     */
    fun isEmpty(): Boolean {
        return productList.isEmpty()
    }

    /**
     * Lookup if the product already added into the comparison list
     */
    fun isProductContains(product: MNCProduct): Boolean {
        return productList.contains(product)
    }

    /**
     * Check if the comparison is reached the maximum size
     */
    fun isReachLimitedSize(): Boolean {
        // 4 is the same limit used by products.
        return productList.size >= 4
    }

    /**
     * Remove the product from comparison list
     */
    fun removeProduct(product: MNCProduct) {
        notifyProductsChanged()
        productList.remove(product)
    }

    /**
     * Return true when any data that compare table needed is empty.
     * Otherwise, return false
     */
    fun shouldFetchData(): Boolean {
        // An empty list has nothing to fetch.
        if (productList.isEmpty()) {
            return false
        }

        // True as soon as any product lacks a title, delivery types or filter tags.
        for (product in productList) {
            if (product.title.isNullOrEmpty()) {
                return true
            }
            if (product.deliveryTypes.isNullOrEmpty()){
                return true
            }
            if (product.filterTags.isNullOrEmpty()) {
                return true
            }
        }
        return false
    }

}
