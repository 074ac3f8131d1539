/*
 * Describes which products a comparison table should show and loads them synchronously on a worker
 * thread. loadProducts picks a source in a fixed order: a keyword search first, then an explicit
 * ID list, and otherwise the products held by MNCProductsComparisonManager, which are fetched by
 * ID only when the manager asks for it. Both network paths block the calling thread on a latch
 * until the API listener reports success or failure, and they keep the request ID so cancel can
 * abort the call. The loader is Parcelable so it can travel in fragment arguments, with the
 * property, keyword and ID list written and read in the same order.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.WorkerThread

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.network.MonocleApiClient
import com.yahoo.mobile.client.android.monocle.network.listener.ResponseListener
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.view.MNCProductsComparisonManager

import java.util.UUID
import java.util.concurrent.CountDownLatch

/**
 * Model for compared product data loading.
 *
 * @property keyword     To find product list.
 * @property productIds  To load products by IDs. This is used only when there is no [keyword].
 */
data class MNCProductCompareDataLoader(

    private val property: MNCAppProperty = MonocleEnvironment.config.appProperty,

    private val keyword: String? = null,

    private val productIds: List<String>? = null

) : Parcelable {

    // Each nullable value is preceded by a presence flag, as written in writeToParcel
    constructor(parcel: Parcel) : this(
        parcel.readSerializable() as MNCAppProperty,
        if (parcel.readByte() != 0.toByte()) parcel.readString() else null,
        if (parcel.readByte() != 0.toByte()) parcel.createStringArrayList() else null
    )

    /**
     * Id used for cancelation. `null` if no request is going.
     */
    private var requestId: UUID? = null

    /**
     * Cancels current setting. This is simply to cancel currently network request.
     */
    fun cancel() {
        // Only the most recent request is tracked, because each load overwrites requestId; if no
        // load has started, this does nothing.
        requestId?.let {
            MonocleApiClient.cancelRequest(it)
        }
    }

    /**
     * Loads compared product list.
     */
    @WorkerThread
    fun loadProducts(): List<MNCProduct>? {
        // A non-null keyword wins even when productIds is also set, and an empty keyword string
        // still goes to the search.
        keyword?.let {
            return loadProductsByKeyword(it)
        }

        productIds?.let {
            return loadProductsByIds(it)
        }

        // With neither a keyword nor IDs, the manager's cached products are returned as they are
        // unless it reports that data must be fetched, in which case its IDs are loaded from the
        // network.
        return if (MNCProductsComparisonManager.shouldFetchData()) {
            loadProductsByIds(MNCProductsComparisonManager.productIds)

        } else {
            MNCProductsComparisonManager.products
        }
    }

    private fun loadProductsByIds(ids: List<String>): List<MNCProduct>? {
        // The latch turns the callback-based API call into a blocking one, so this waits on the
        // calling thread until the listener counts it down.
        val lock = CountDownLatch(1)
        // A one-slot list lets the anonymous listener hand its response back to the waiting
        // thread; the slot stays null on failure.
        val result = mutableListOf<MNCSearchResult?>(null)
        requestId = MonocleApiClient.getProductList(property, MNCSearchConditionData(productIds = ids),
            object : ResponseListener<MNCSearchResult> {
                override fun onSuccess(response: MNCSearchResult) {
                    result[0] = response
                    lock.countDown()
                }

                override fun onFailure(statusCode: Int, errorMessage: String?) {
                    lock.countDown()
                }
            }
        )

        try {
            lock.await()

        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        // On failure or interruption the slot is still null, so null is returned; otherwise at
        // most the first four products are kept, so six results give four.
        return result[0]?.products?.take(4)
    }

    private fun loadProductsByKeyword(keyword: String): List<MNCProduct>? {
        val lock = CountDownLatch(1)
        val result = mutableListOf<MNCSearchResult?>(null)
        requestId = MonocleApiClient.getProductList(property, MNCSearchConditionData(keyword),
            object : ResponseListener<MNCSearchResult> {
                override fun onSuccess(response: MNCSearchResult) {
                    result[0] = response
                    lock.countDown()
                }

                override fun onFailure(statusCode: Int, errorMessage: String?) {
                    lock.countDown()
                }
            }
        )

        try {
            // Same wait as in loadProductsByIds, but any Throwable is caught here, not only
            // InterruptedException.
            lock.await()

        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return result[0]?.products?.take(4)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(property)
        // A presence byte precedes each nullable field, and the value follows only when it is
        // present; the Parcel constructor reads them back in exactly this order, so both must
        // change together.
        dest.writeByte(if (keyword == null) 0 else 1)
        keyword?.let {
            dest.writeString(it)
        }

        dest.writeByte(if (productIds == null) 0 else 1)
        productIds?.let {
            dest.writeStringList(it)
        }
    }

    /**
     * Named CREATOR so the Android framework finds it when rebuilding the loader from a Parcel,
     * such as from the fragment's arguments Bundle.
     */
    companion object CREATOR : Parcelable.Creator<MNCProductCompareDataLoader> {
        override fun createFromParcel(parcel: Parcel): MNCProductCompareDataLoader {
            return MNCProductCompareDataLoader(parcel)
        }

        override fun newArray(size: Int): Array<MNCProductCompareDataLoader?> {
            return arrayOfNulls(size)
        }
    }
}
