/*
 * Holds one push notification's fields, read from JSON under the Gson names, and turns them into a
 * deep-link URI. getFakeUrlForDeeplink adds a fixed host to landing, reads its type query
 * parameter and picks one of four lazily built URIs, keyed by target, productId or orderRef.
 * writeToParcel and CREATOR must share one field order.
 */
package com.yahoo.hkdeals.model.notification

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import cn.pelsanex.toolkit.Lg
import com.google.gson.annotations.SerializedName
import com.yahoo.hkdeals.managers.TopicSubscriptionManager
import com.yahoo.hkdeals.ui.home.DeepLinkActivity
import org.json.JSONObject
import java.net.URI

/**
 * Parcelled field by field in declaration order (the constructor's fields; info is not carried).
 */
data class NotificationModel(
    var type: String = "",
    var action: String = "",
    var target: String = "",
    var title: String = "",
    @SerializedName("alert")
    var description: String = "",
    var landing: String? = null,
    @SerializedName("thumbnail_url")
    var thumbnailUrl: String? = null,
    @SerializedName("thumbnail_style")
    var thumbnailStyle: String? = null,
    @SerializedName("order_ref")
    var orderRef: String? = null,
    @SerializedName("product_id")
    var productId: String? = null
) : Parcelable {

    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore it.
     */
    var info: JSONObject? = null

    /**
     * Each write has a read at the same position in createFromParcel; reordering or adding a field
     * on one side only shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(action)
        parcel.writeString(target)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(landing)
        parcel.writeString(thumbnailUrl)
        parcel.writeString(thumbnailStyle)
        parcel.writeString(orderRef)
        parcel.writeString(productId)
    }

    override fun describeContents(): Int = 0

    companion object {
        private val TAG = NotificationModel::class.java.simpleName

        @JvmField
        val CREATOR = object : Parcelable.Creator<NotificationModel> {
            // A null among the first five reads becomes an empty string; the last five stay
            // nullable.
            override fun createFromParcel(parcel: Parcel) = NotificationModel(
                parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "",
                parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<NotificationModel>(size)
        }
    }

    private val fullLanding: String by lazy {
        "https://hostname" + landing
    }
    /**
     * Each URI is built once per instance on first use, so later changes to target, productId or
     * orderRef are not reflected, and the log lines print only once.
     */
    private val landToLaunchURI: URI by lazy {
        DeepLinkActivity.DeeplinkRequestBuilder().setLandToLaunch().build()
    }
    private val landToOfferURI: URI by lazy {
        DeepLinkActivity.DeeplinkRequestBuilder().setLandToOffer().setResourceId(target).build()
    }
    private val landToProductURI: URI by lazy {
        Lg.print(TAG, "get product info notification: $productId")
        DeepLinkActivity.DeeplinkRequestBuilder().setLandToOffer().setResourceId(productId).build()
    }
    private val landToMyOrderURI: URI by lazy {
        Lg.print(TAG, "get order related notification: $orderRef")
        DeepLinkActivity.DeeplinkRequestBuilder().setLandToMyOrder().setResourceId(orderRef).build()
    }

    /**
     * Converts the server message format to our deeplink format
     * @return URI
     */
    fun getFakeUrlForDeeplink(): URI {
        // A landing with no type parameter gives null, which matches no case and falls to the
        // launch URI.
        val regDeeplink = Uri.parse(fullLanding)
        val type = regDeeplink.getQueryParameter("type")
        return when (type) {
            // Example: type DEAL_PROMO with action "offerId" gives the offer link for target; an
            // action other than "default" or "offerId" is logged and launches the app.
            TopicSubscriptionManager.GeneralTopics.DEAL_PROMO.name -> when (action) {
                "default" -> {
                    landToLaunchURI
                }
                "offerId" -> {
                    landToOfferURI
                }
                else -> {
                    Lg.print(TAG, "unknown action \"$action\" found!")
                    landToLaunchURI
                }
            }
            // Uses the offer landing but with productId as the resource id.
            TopicSubscriptionManager.PersonalTopics.PRODUCT_INFO.name -> {
                landToProductURI
            }
            TopicSubscriptionManager.PersonalTopics.DEAL_NOT_ON.name, TopicSubscriptionManager.PersonalTopics.REDEEM_INFO.name, TopicSubscriptionManager.PersonalTopics.DELIVERY_INFO.name -> {
                landToMyOrderURI
            }
            else -> {
                landToLaunchURI
            }
        }
    }
}
