/*
 * Loads similar products for one product by running the image-search and view-also-view jobs
 * concurrently in the caller's scope. It concatenates their product lists into one result and
 * hands that result to a delivery block on the main dispatcher.
 */
package com.yahoo.mobile.client.android.monocle.network

import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSimilarProductsConditionData
import com.yahoo.mobile.client.android.monocle.viewmodel.MNCSimilarProductsResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * API请求范围
 * @param source       数据源
 * @param conditionData 相似商品请求参数
 * @param listener  同款在售加载回调
 */
internal suspend fun CoroutineScope.loadSimilarProducts(
    source: DefaultSimilarProductsDataSource,
    conditionData: MNCSimilarProductsConditionData,
    listener: IMNCSimilarProductsLoadedListener
) {
    // A missing product or product id fails at once, before any request starts.
    val productId: String =
        conditionData.product?.id ?: throw IllegalStateException("productId is null")

    // Both jobs are started before either is awaited, so the two requests overlap.
    val imageSearchDeferred =
        async(block = ImageSearchJob(source, productId))
    val viewAlsoViewDeferred =
        async(block = ViewAlsoViewJob(source, productId))

    val products = mutableListOf<MNCProduct>()
    // Image-search products come first, followed by view-also-view products, and any duplicates
    // between the two are kept.
    products.addAll(imageSearchDeferred.await().products)
    products.addAll(viewAlsoViewDeferred.await().products)

    //提供给调用方的数据
    val result = MNCSimilarProductsResult(products = products)

    // Delivery runs on the main dispatcher, and this function returns only after that block
    // finishes.
    withContext(
        Dispatchers.Main, block = DeliverResult(source, result)
    )
}
