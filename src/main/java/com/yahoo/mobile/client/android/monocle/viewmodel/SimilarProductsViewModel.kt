package com.yahoo.mobile.client.android.monocle.viewmodel

import androidx.lifecycle.MutableLiveData
import com.yahoo.mobile.client.android.monocle.network.IMNCSimilarProductsLoadedListener
import com.yahoo.mobile.client.android.monocle.network.MNCCancellableRequest
import com.yahoo.mobile.client.android.monocle.network.MNCSimilarProductsDataSource
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSimilarProductsConditionData

/**
 * Loads the similar products of the similar-products sheet and keeps the latest result, so the
 * sheet shows it again after being recreated. A new load cancels the one still running.
 */
class SimilarProductsViewModel : MNCViewModel() {

    val searchResult = MutableLiveData<MNCSimilarProductsResult?>()

    private var request: MNCCancellableRequest? = null

    fun loadSimilarProducts(dataSource: MNCSimilarProductsDataSource, conditionData: MNCSimilarProductsConditionData) {
        request?.cancel()
        request = dataSource.load(conditionData, object : IMNCSimilarProductsLoadedListener {
            override fun onCompleted(result: MNCSimilarProductsResult) {
                searchResult.postValue(result)
            }
        })
    }

    override fun onCleared() {
        request?.cancel()
        request = null
        super.onCleared()
    }
}
