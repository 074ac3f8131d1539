package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable
import com.yahoo.mobile.client.android.monocle.criteria.MNCProperty
import com.yahoo.mobile.client.android.monocle.util.StringUtils

/**
 * Class to represent a seller with rating
 *
 * @property id Seller Id
 * @property name Seller name
 * @property logoUrl url of seller logo
 * @property url the seller's store page
 * @property ratingAvg Average rating of the seller
 * @property ratingCount How many users give a rating to the seller
 * @property productCount How many products the seller opens
 * @property storeLikeCount How many store like count
 * @property promotionTitle Promotion title assigned to the seller. Can be missing;
 * @property textForAssistPosition Assist text for positioning
 * @property shippingSpeedInDay Number of days to get the purchased item shipped (smaller the faster). Can be missing;
 * @property minShippingPrice The lowest shipping price. Can be missing;
 * @property activityInfoType type of activity info
 * @property storeTags List of store tags
 * @property level Store level. Can be missing;
 * @property property The property the seller belongs to. Can be missing;
 * @property productImageUrls Images of products sold by this seller. Can be empty;
 *
 * @constructor data class for copying or equivalence checks
 */
data class MNCSeller(
        val id: String,
        val name: String?,
        val logoUrl: String?,
        val url: String?,
        val ratingAvg: Float,
        val ratingCount: Int,
        val productCount: Int,
        val storeLikeCount: Int,
        val promotionTitle: String?,
        val textForAssistPosition: String?,
        val shippingSpeedInDay: Float?,
        val minShippingPrice: Int?,
        val activityInfoType: String?,
        val storeTags: List<String>,
        val level: Int?,
        val property: MNCProperty?,
        val productImageUrls: List<String>
) : Parcelable {

    // Restores a seller in the order written by writeToParcel
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readFloat(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Float::class.java.classLoader) as? Float,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.createStringArrayList() ?: emptyList(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readInt().let { if (it >= 0) MNCProperty.values()[it] else null },
            parcel.createStringArrayList() ?: emptyList()
    )

    /**
     * The store's storeName for display.
     * It first takes the "name" field as the store storeName. Then, if "name" is null or empty,
     * falls back to "assist text". If both "name" and "assist text" are null, the result would be empty.
     */
    val storeName: String
        get() = (if (name.isNullOrEmpty())
            StringUtils.decodeHtmlText(textForAssistPosition)
        else
            StringUtils.decodeHtmlText(name))
                    ?: ""

    @Deprecated(message = "Use logoUrl instead", replaceWith = ReplaceWith("logoUrl"))
    val storeLogo: String?
        get() = logoUrl

    /**
     * False when property is null, as is isShopping.
     */
    val isSas: Boolean
        get() = property == MNCProperty.Sas
    val isShopping: Boolean
        get() = property == MNCProperty.Shopping

    /**
     * Fields are written in exactly the order the Parcel constructor reads them, so a field added,
     * removed or moved here must change there in the same place, or every later value is misread.
     */
    override fun writeToParcel(dst: Parcel, flags: Int) {
        // The constructor reads a null id back as "", since id is non-null.
        dst.writeString(id)
        dst.writeString(name)
        dst.writeString(logoUrl)
        dst.writeString(url)
        dst.writeFloat(ratingAvg)
        dst.writeInt(ratingCount)
        dst.writeInt(productCount)
        dst.writeInt(storeLikeCount)
        dst.writeString(promotionTitle)
        dst.writeString(textForAssistPosition)
        // writeValue tags its value, so a null survives the round trip; the reader uses readValue
        // with a safe cast and gets null back.
        dst.writeValue(shippingSpeedInDay)
        dst.writeValue(minShippingPrice)
        dst.writeString(activityInfoType)
        // The constructor reads these lists with createStringArrayList and turns a null list into
        // an empty one.
        dst.writeStringList(storeTags)
        dst.writeValue(level)
        // The constructor turns this back with MNCProperty.values()[it], so -1 stands for a
        // missing property and entries in MNCProperty must keep their order.
        dst.writeInt(property?.ordinal ?: -1)
        dst.writeStringList(productImageUrls)
    }

    /**
     * 0 because no file descriptors are written.
     */
    override fun describeContents() = 0


    class Builder {
        internal var id: String? = null
        internal var name: String? = null
        internal var logoUrl: String? = null
        internal var url: String? = null
        /**
         * Unset numeric fields reach the seller as 0.
         */
        internal var ratingAvg: Float = 0f
        internal var ratingCount: Int = 0
        internal var productCount: Int = 0
        internal var storeLikeCount: Int = 0
        internal var promotionTitle: String? = null
        private var textForAssistPosition: String? = null
        private var shippingSpeedInDay: Float? = null
        private var minShippingPrice: Int? = null
        private val storeTags: MutableList<String> = ArrayList()
        private var level: Int? = null
        private val productImageUrls: MutableList<String> = ArrayList()
        internal var property: MNCProperty? = null
        private var activityInfoType: String? = null

        fun setId(id: String) = apply { this.id = id }
        fun setName(name: String) = apply { this.name = name }
        fun setLogoUrl(url: String?) = apply { this.logoUrl = url }
        fun setUrl(url: String?) = apply { this.url = url }
        fun setRatingAvg(ratingAvg: Float) = apply { this.ratingAvg = ratingAvg }
        fun setRatingCount(ratingCount: Int) = apply { this.ratingCount = ratingCount }
        fun setProductCount(productCount: Int) = apply { this.productCount = productCount }
        fun setStoreLikeCount(storeLikeCount: Int) = apply { this.storeLikeCount = storeLikeCount }
        fun setPromotionTitle(promotionTitle: String?) = apply { this.promotionTitle = promotionTitle }
        fun setAssistText(text: String?) = apply { this.textForAssistPosition = text }
        /**
         * level stays null unless this is called.
         */
        fun setLevel(level: Int) = apply { this.level = level }
        /**
         * Clears first, so a repeated call replaces the URLs instead of appending to them.
         */
        fun setProductImageUrls(imageUrls: List<String>) = apply { this.productImageUrls.clear(); this.productImageUrls.addAll(imageUrls) }

        fun setStoreTags(tags: List<String>) = apply { this.storeTags.clear(); this.storeTags.addAll(tags) }
        fun setProperty(property: MNCProperty?) = apply { this.property = property }

        @Deprecated(message = "Use setLogoUrl() instead", replaceWith = ReplaceWith("setLogoUrl(logoUrl)"))
        fun setLogo(logoUrl: String?) = apply { this.logoUrl = logoUrl }
        @Deprecated(message = "Use setLogoUrl() instead", replaceWith = ReplaceWith("setLogoUrl(logoUrl)"))
        fun setStoreLogo(logoUrl: String?) = apply { this.logoUrl = logoUrl }
        @Deprecated(message = "Use setName() instead", replaceWith = ReplaceWith("setName(name)"))
        fun setStoreName(name: String) = setName(name)
        @Deprecated(message = "Use setStoreTags() instead", replaceWith = ReplaceWith("setStoreTags(tags)"))
        fun setStoreTag(tags: List<String>?) = setStoreTags(tags ?: emptyList())

        /**
         * Throws IllegalStateException when setId was never called; every other field may stay at
         * its default.
         */
        fun build(): MNCSeller {
            return MNCSeller(
                    id ?: throw IllegalStateException("id is missing"),
                    name,
                    logoUrl,
                    url,
                    ratingAvg,
                    ratingCount,
                    productCount,
                    storeLikeCount,
                    promotionTitle,
                    textForAssistPosition,
                    shippingSpeedInDay,
                    minShippingPrice,
                    activityInfoType,
                    storeTags,
                    level,
                    property,
                    productImageUrls)
        }
    }


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MNCSeller> {
            override fun createFromParcel(dst: Parcel)
                    = MNCSeller(dst)
            // Entries start as null and are filled by the caller.
            override fun newArray(size: Int)
                    = arrayOfNulls<MNCSeller>(size)
        }

        /**
         * The init block must call setId, or build throws.
         */
        fun buildSeller(init: Builder.() -> Unit): MNCSeller =
                Builder().apply(init).build()

        /**
         * The id is set before init runs, so a setId inside init replaces it.
         */
        fun buildSeller(id: String, init: Builder.() -> Unit = {}): MNCSeller =
                Builder().setId(id).apply(init).build()
    }
}
