/*
 * Defines the product model: a data class whose primary constructor holds the raw product fields,
 * a Builder that collects them through chainable setters, and a buildProduct helper that runs a
 * builder block and then calls build. Instances travel between Android components as Parcelables.
 * writeToParcel writes every constructor field and then targetType in one fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order. Read-side
 * helpers derive display values from the stored fields: HTML-decoded text, selected images, a
 * promotion price, and flags looked up in options and deliveryTypes.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.yahoo.mobile.client.android.monocle.criteria.MNCProperty
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackTargetType
import com.yahoo.mobile.client.android.monocle.uimodel.MNCIntentNativeAds
import com.yahoo.mobile.client.android.monocle.util.StringUtils

/**
 * Equality, hashCode, copy and componentN cover only primary-constructor properties. The var
 * properties here (primaryProductId, ccode, imageSearchRequestId, imageSearchRoi,
 * isOverflowMenuVisible, isSelected) therefore change equals and hashCode when mutated, which
 * matters if an instance is a key in a hash-based collection. Fields prefixed with an underscore
 * hold raw text that the public getters decode. Adding a constructor parameter needs matching
 * edits in the Parcel constructor, writeToParcel, toString and Builder.build.
 */
data class MNCProduct(
    val id: String,
    private val _title: String? = null,
    val itemUrl: String? = null,
    private val _shortDesc: String? = null,
    val listPrice: Double = 0.0,
    val currentPrice: Double = 0.0,
    internal val _images: List<MNCImageDimensions> = emptyList(),
    internal val imgUri: String? = null,
    val property: MNCProperty? = null,
    val startTime: Long = 0,
    val endTime: Long = 0,
    val extra: MNCExtra? = null,
    val multiImages: MNCMultiImage? = null,
    private val _description: String? = null,
    val filterTags: List<String> = emptyList(),
    var primaryProductId: String? = null,
    var ccode: String? = null,
    val options: List<String> = emptyList(),
    val discountPercent: Int = 0,
    val salesVolume: Int = 0,
    val promotions: List<MNCPromotion> = emptyList(),
    val deliveryTypes: List<String> = emptyList(),
    val shippingInfo: MNCShippingInfo? = null,
    val videos: List<MNCVideo>? = null,
    val ad: MNCAd? = null,
    val campaigns: List<MNCCampaign> = emptyList(),
    val cityCodes: List<String> = emptyList(),
    val zipCodes: List<String> = emptyList(),
    val status: String? = null,
    val isVoucher: Boolean = false,
    val midasRating: Float = 0f,
    val midasRatingCount: Int = 0,
    val crossStorePromotions: List<MNCPromotion> = emptyList(),
    val likeCount: Int = 0,
    val hashtags: List<String> = emptyList(),
    val categoryIds: List<String> = emptyList(),
    val buyPrice: Double = 0.0,
    val isDuplicateItem: Boolean = false,
    val duplicateGroupId: String? = null,
    val bidCount: Int = 0,
    val buyCount: Int = 0,
    val metroExpressCity: String? = null,
    val metroExpressDistrict: String? = null,
    val events: List<MNCEvent> = emptyList(),
    val imageUrl: String? = null,
    var imageSearchRequestId: String? = null,
    var imageSearchRoi: String? = null,
    var isOverflowMenuVisible: Boolean = false,
    val isBackfill: Boolean = false,
    val indexOfProducts: Int = 0,
    val intentNativeAds: MNCIntentNativeAds? = null,
    val smartCollection: MNCSmartCollection? = null,
    val keywordSuggestion: MNCKeywordSuggestion? = null,
    val attributeSuggestion: MNCAttributeSuggestion? = null,
    val taxonomyCategories: List<String> = emptyList(),
    var isSelected: Boolean = false,
    val predictedCategoryIds: List<String> = emptyList(),
    val customFields: JsonObject? = null
) : Parcelable {

    // Rebuilds a product from a parcel written by writeToParcel, with each argument consuming
    // exactly one value in constructor order. Any reorder or addition must be mirrored in
    // writeToParcel, or every later field is read from the wrong position. A null id string
    // becomes an empty string. Null lists come back as empty lists, except videos, which stays
    // nullable. Enums arrive as ordinals, with -1 meaning null. customFields arrives as JSON text
    // and is parsed back into an object, or stays null when a null string was written.
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.createTypedArrayList(MNCImageDimensions.CREATOR) ?: emptyList(),
        parcel.readString(),
        parcel.readInt().let { if (it >= 0) MNCProperty.values()[it] else null },
        parcel.readLong(),
        parcel.readLong(),
        parcel.readParcelable(MNCExtra::class.java.classLoader),
        parcel.readParcelable(MNCMultiImage::class.java.classLoader),
        parcel.readString(),
        parcel.createStringArrayList() ?: emptyList(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList() ?: emptyList(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.createTypedArrayList(MNCPromotion.CREATOR) ?: emptyList(),
        parcel.createStringArrayList() ?: emptyList(),
        parcel.readParcelable(MNCShippingInfo::class.java.classLoader),
        parcel.createTypedArrayList(MNCVideo.CREATOR),
        parcel.readParcelable(MNCAd::class.java.classLoader),
        parcel.createTypedArrayList(MNCCampaign.CREATOR) ?: emptyList(),
        parcel.createStringArrayList() ?: emptyList(),
        parcel.createStringArrayList() ?: emptyList(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.createTypedArrayList(MNCPromotion.CREATOR) ?: emptyList(),
        parcel.readInt(),
        parcel.createStringArrayList() ?: emptyList(),
        parcel.createStringArrayList() ?: emptyList(),
        parcel.readDouble(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(MNCEvent.CREATOR) ?: emptyList(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readParcelable(MNCIntentNativeAds::class.java.classLoader),
        parcel.readParcelable(MNCSmartCollection::class.java.classLoader),
        parcel.readParcelable(MNCKeywordSuggestion::class.java.classLoader),
        parcel.readParcelable(MNCAttributeSuggestion::class.java.classLoader),
        parcel.createStringArrayList() ?: emptyList(),
        parcel.readByte() != 0.toByte(),
        parcel.createStringArrayList() ?: emptyList(),
        parcel.readString()?.let { JsonParser().parse(it).asJsonObject }
    ) {
        // targetType is not a constructor parameter, so it can only be read here, after all
        // constructor arguments, matching its place as the last value writeToParcel writes.
        val trackTargetTypeOrdinal = parcel.readInt()
        targetType =
            if (trackTargetTypeOrdinal >= 0) MNCTrackTargetType.values()[trackTargetTypeOrdinal] else null
    }

    // Declared outside the primary constructor, so it is excluded from equals, hashCode, copy and
    // the data-class components. A copy() of a product therefore has targetType null, and parcels
    // carry it separately as the final ordinal.
    internal var targetType: MNCTrackTargetType? = null

    // Computed by ImageSelector on every read; nothing is cached on the instance, so callers that
    // need the value repeatedly should hold on to it.
    val defaultImageUrl: String?
        get() = with(ImageSelector) { getImageUrl() }

    // The text getters pass the raw underscore field through StringUtils.decodeHtmlText on each
    // access. The raw value, not the decoded one, is what equality, parcels and toString use, and
    // a null raw field is passed through as null.
    val description: String?
        get() = StringUtils.decodeHtmlText(_description)

    val shortDesc: String?
        get() = StringUtils.decodeHtmlText(_shortDesc)

    val title: String?
        get() = StringUtils.decodeHtmlText(_title)

    // The deprecated aliases below return the same list object as their replacement. Despite their
    // nullable types, none of them yields null, except video, which mirrors the nullable videos.
    @Deprecated("Use campaigns instead", ReplaceWith("campaigns"))
    val campaign: List<MNCCampaign>?
        get() = campaigns

    @Deprecated("Use cityCodes instead", ReplaceWith("cityCodes"))
    val cityCode: List<String>?
        get() = cityCodes

    @Deprecated(
        "Use images instead",
        ReplaceWith("images")
    )
    val image: List<MNCImageDimensions>?
        get() = images

    // Produced by ImageSelector on each read rather than taken straight from _images.
    // getImages(limit) builds on this getter, so each call also repeats the selection.
    val images: List<MNCImageDimensions>
        get() = with(ImageSelector) { getImages() }

    // Returns at most limit images from the front of images. With 5 images, a limit of 3 gives the
    // first 3 and a limit of 10 gives all 5. A negative limit makes take throw
    // IllegalArgumentException.
    fun getImages(limit: Int): List<MNCImageDimensions> = images.take(limit)

    @Deprecated("Use options instead", ReplaceWith("options"))
    val option: List<String>?
        get() = options

    @Deprecated("Use promotions instead", ReplaceWith("promotions"))
    val promotion: List<MNCPromotion>?
        get() = promotions

    @Deprecated("Use deliveryTypes instead", ReplaceWith("deliveryTypes"))
    val shipping: List<String>?
        get() = deliveryTypes

    @Deprecated("Use videos instead", ReplaceWith("videos"))
    val video: List<MNCVideo>?
        get() = videos

    @Deprecated("Use zipCodes instead", ReplaceWith("zipCodes"))
    val zipCode: List<String>?
        get() = zipCodes

    /**
     * Promo price if available, -1 otherwise.
     * @see promotions
     * @see listPrice
     * @see currentPrice
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val promotionPrice: Float
        get() = promotions.minBy { it.price ?: Float.MAX_VALUE }?.price ?: -1f

    // True when at least one event reports isCoupon; an empty events list gives false.
    fun hasCouponCode(): Boolean {
        return events.any { it.isCoupon }
    }

    // Maps each delivery type to a check on the raw data. Home needs the code "1" and Store the
    // code "2" in deliveryTypes. Fast ignores deliveryTypes entirely and instead needs
    // isShopping() or isSas() plus the is_express option. For example, deliveryTypes ["2"] answers
    // true for Store and false for Home. Any other value returns false.
    fun hasDeliveryType(deliveryType: MNCDeliveryType): Boolean {
        return when (deliveryType) {
            MNCDeliveryType.Home -> deliveryTypes.contains("1")
            MNCDeliveryType.Store -> deliveryTypes.contains("2")
            // Because && short-circuits, the options lookup only runs once isShopping() or isSas()
            // has already held.
            MNCDeliveryType.Fast -> (isShopping() || isSas()) && options.contains("is_express")
            else -> false
        }
    }

    // These option checks are exact, case-sensitive matches against whole entries of options, so a
    // flag that appears only inside a longer entry does not count.
    fun hasGift(): Boolean = options.contains("has_gift")

    fun hasVideo(): Boolean = options.contains("has_video")

    fun isBid(): Boolean = options.contains("isbid")

    // Any id beginning with a lowercase c counts as a combo pack. The test is case-sensitive, so
    // an id starting with C gives false, and so does an empty id.
    fun isComboPack(): Boolean {
        return id.startsWith("c")
    }

    fun isHideSoldQuantity(): Boolean {
        return options.contains("ishidesoldquantity")
    }

    fun isMetroExpress(): Boolean {
        return options.contains("has_metro_express")
    }

    fun isTodayFinal(): Boolean {
        return options.contains("istodayfinal")
    }

    // Writes every constructor field in the order the Parcel constructor reads them, then
    // targetType last. Booleans go out as one byte, enums as their ordinal with -1 for null, and
    // customFields as JSON text. Because ordinals are stored, reading back is consistent only
    // while both sides share the same enum constant order.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(_title)
        parcel.writeString(itemUrl)
        parcel.writeString(_shortDesc)
        parcel.writeDouble(listPrice)
        parcel.writeDouble(currentPrice)
        // Writes the stored _images rather than the images getter, so the rebuilt instance holds
        // the same raw list.
        parcel.writeTypedList(_images)
        parcel.writeString(imgUri)
        // Null becomes -1, the sentinel the reader checks before indexing MNCProperty.values().
        parcel.writeInt(property?.ordinal ?: -1)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        parcel.writeParcelable(extra, flags)
        parcel.writeParcelable(multiImages, flags)
        parcel.writeString(_description)
        parcel.writeStringList(filterTags)
        parcel.writeString(primaryProductId)
        parcel.writeString(ccode)
        parcel.writeStringList(options)
        parcel.writeInt(discountPercent)
        parcel.writeInt(salesVolume)
        parcel.writeTypedList(promotions)
        parcel.writeStringList(deliveryTypes)
        parcel.writeParcelable(shippingInfo, flags)
        // videos may be null; writeTypedList records that, and createTypedArrayList on the reading
        // side returns null again, so the null survives the round trip.
        parcel.writeTypedList(videos)
        parcel.writeParcelable(ad, flags)
        parcel.writeTypedList(campaigns)
        parcel.writeStringList(cityCodes)
        parcel.writeStringList(zipCodes)
        parcel.writeString(status)
        // Writes 1 for true and 0 for false; the reader treats any non-zero byte as true.
        parcel.writeByte(if (isVoucher) 1 else 0)
        parcel.writeFloat(midasRating)
        parcel.writeInt(midasRatingCount)
        parcel.writeTypedList(crossStorePromotions)
        parcel.writeInt(likeCount)
        parcel.writeStringList(hashtags)
        parcel.writeStringList(categoryIds)
        parcel.writeDouble(buyPrice)
        parcel.writeByte(if (isDuplicateItem) 1 else 0)
        parcel.writeString(duplicateGroupId)
        parcel.writeInt(bidCount)
        parcel.writeInt(buyCount)
        parcel.writeString(metroExpressCity)
        parcel.writeString(metroExpressDistrict)
        parcel.writeTypedList(events)
        parcel.writeString(imageUrl)
        parcel.writeString(imageSearchRequestId)
        parcel.writeString(imageSearchRoi)
        parcel.writeByte(if (isOverflowMenuVisible) 1 else 0)
        parcel.writeByte(if (isBackfill) 1 else 0)
        parcel.writeInt(indexOfProducts)
        parcel.writeParcelable(intentNativeAds, flags)
        parcel.writeParcelable(smartCollection, flags)
        parcel.writeParcelable(keywordSuggestion, flags)
        parcel.writeParcelable(attributeSuggestion, flags)
        parcel.writeStringList(taxonomyCategories)
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeStringList(predictedCategoryIds)
        // Sent as text because a Gson JsonObject cannot be written to a parcel directly. Null is
        // written as a null string, which the reader maps back to null without parsing.
        parcel.writeString(customFields?.toString())
        // Must remain the final write, since the Parcel constructor reads targetType only after
        // all constructor arguments.
        parcel.writeInt(targetType?.ordinal ?: -1)
    }

    // Reports no special contents flags for this parcel.
    override fun describeContents(): Int = 0

    // Collects fields mutably before build creates the product. Scalar fields start at the same
    // values as the constructor defaults. List fields are private mutable lists: setters replace
    // their contents, turning a null argument into an empty list, while addImage appends. Because
    // of this, a built product never has null videos, unlike the constructor default. Internal
    // fields can be assigned directly inside a buildProduct block from this module; private ones
    // are reachable only through setters.
    class Builder {
        /**
         * Starts null and must be given a non-null value before build, which otherwise throws.
         */
        internal var id: String? = null
        internal var title: String? = null
        internal var itemUrl: String? = null
        internal var shortDesc: String? = null
        internal var listPrice: Double = 0.0
        internal var currentPrice: Double = 0.0
        /**
         * Private lists are never reassigned; setters change them in place.
         */
        private val images = mutableListOf<MNCImageDimensions>()
        internal var imgUri: String? = null
        internal var property: MNCProperty? = null
        internal var startTime: Long = 0
        internal var endTime: Long = 0
        internal var extra: MNCExtra? = null
        internal var multiImages: MNCMultiImage? = null
        internal var description: String? = null
        private val filterTags = mutableListOf<String>()
        private var primaryProductId: String? = null
        private var ccode: String? = null
        private val options = mutableListOf<String>()
        internal var discountPercent: Int = 0
        private var salesVolume: Int = 0
        private val promotions = mutableListOf<MNCPromotion>()
        private val deliveryTypes = mutableListOf<String>()
        internal var shippingInfo: MNCShippingInfo? = null
        private val videos = mutableListOf<MNCVideo>()
        internal var ad: MNCAd? = null
        private val campaigns = mutableListOf<MNCCampaign>()
        private val cityCodes = mutableListOf<String>()
        private val zipCodes = mutableListOf<String>()
        internal var status: String? = null
        internal var isVoucher: Boolean = false
        internal var midasRating: Float = 0f
        internal var midasRatingCount: Int = 0
        private val crossStorePromotions = mutableListOf<MNCPromotion>()
        internal var likeCount: Int = 0
        private val hashtags = mutableListOf<String>()
        private val categoryIds = mutableListOf<String>()
        internal var buyPrice: Double = 0.0
        internal var isDuplicateItem: Boolean = false
        internal var duplicateGroupId: String? = null
        internal var bidCount: Int = 0
        internal var buyCount: Int = 0
        internal var metroExpressCity: String? = null
        internal var metroExpressDistrict: String? = null
        private val events = mutableListOf<MNCEvent>()
        internal var imageUrl: String? = null
        private var imageSearchRequestId: String? = null
        private var imageSearchRoi: String? = null
        private var isOverflowMenuVisible: Boolean = false
        private var isBackfill: Boolean = false
        internal var indexOfProducts: Int = 0
        private var intentNativeAds: MNCIntentNativeAds? = null
        private var smartCollection: MNCSmartCollection? = null
        private var keywordSuggestion: MNCKeywordSuggestion? = null
        private var attributeSuggestion: MNCAttributeSuggestion? = null
        private val taxonomyCategories = mutableListOf<String>()
        private var isSelected: Boolean = false
        private val predictedCategoryIds = mutableListOf<String>()
        internal var customFields: JsonObject? = null

        /**
         * Appends to the current images, so calls after setImages add to that list. A later
         * setImages clears anything added here.
         */
        fun addImage(image: MNCImageDimensions): Builder {
            images.add(image)
            return this
        }

        /**
         * Throws IllegalStateException when id was never set or was set to null; every other field
         * may stay at its default. Builder names map onto the raw constructor fields, such as
         * title to _title. Each list field is passed as the builder's own list object, with no
         * copy made here.
         */
        fun build(): MNCProduct {
            return MNCProduct(
                id = id ?: throw IllegalStateException("id is missing"),
                _title = title,
                itemUrl = itemUrl,
                _shortDesc = shortDesc,
                listPrice = listPrice,
                currentPrice = currentPrice,
                _images = images,
                imgUri = imgUri,
                property = property,
                startTime = startTime,
                endTime = endTime,
                extra = extra,
                multiImages = multiImages,
                _description = description,
                filterTags = filterTags,
                primaryProductId = primaryProductId,
                ccode = ccode,
                options = options,
                discountPercent = discountPercent,
                salesVolume = salesVolume,
                promotions = promotions,
                deliveryTypes = deliveryTypes,
                shippingInfo = shippingInfo,
                videos = videos,
                ad = ad,
                campaigns = campaigns,
                cityCodes = cityCodes,
                zipCodes = zipCodes,
                status = status,
                isVoucher = isVoucher,
                midasRating = midasRating,
                midasRatingCount = midasRatingCount,
                crossStorePromotions = crossStorePromotions,
                likeCount = likeCount,
                hashtags = hashtags,
                categoryIds = categoryIds,
                buyPrice = buyPrice,
                isDuplicateItem = isDuplicateItem,
                duplicateGroupId = duplicateGroupId,
                bidCount = bidCount,
                buyCount = buyCount,
                metroExpressCity = metroExpressCity,
                metroExpressDistrict = metroExpressDistrict,
                events = events,
                imageUrl = imageUrl,
                imageSearchRequestId = imageSearchRequestId,
                imageSearchRoi = imageSearchRoi,
                isOverflowMenuVisible = isOverflowMenuVisible,
                isBackfill = isBackfill,
                indexOfProducts = indexOfProducts,
                intentNativeAds = intentNativeAds,
                smartCollection = smartCollection,
                keywordSuggestion = keywordSuggestion,
                attributeSuggestion = attributeSuggestion,
                taxonomyCategories = taxonomyCategories,
                isSelected = isSelected,
                predictedCategoryIds = predictedCategoryIds,
                customFields = customFields
            )
        }

        fun setAd(ad: MNCAd?): Builder {
            this.ad = ad
            return this
        }

        /**
         * Has the same effect as setAd; both write the single ad field, so whichever runs last
         * wins.
         */
        fun setAds(ads: MNCAd?): Builder {
            this.ad = ads
            return this
        }

        fun setAttributeSuggestion(attributeSuggestion: MNCAttributeSuggestion?): Builder {
            this.attributeSuggestion = attributeSuggestion
            return this
        }

        /**
         * The deprecated setters in this class only forward to their replacements, so any change
         * in behavior belongs in the replacement.
         */
        @Deprecated("Use setIsBackfill() instead", ReplaceWith("setIsBackfill(isBackfill)"))
        fun setBackfill(isBackfill: Boolean): Builder = setIsBackfill(isBackfill)

        fun setBidCount(bidCount: Int): Builder {
            this.bidCount = bidCount
            return this
        }

        fun setBuyCount(buyCount: Int): Builder {
            this.buyCount = buyCount
            return this
        }

        fun setBuyPrice(buyPrice: Double): Builder {
            this.buyPrice = buyPrice
            return this
        }

        @Deprecated("Use setCampaigns() instead", ReplaceWith("setCampaigns(campaigns)"))
        fun setCampaign(campaigns: List<MNCCampaign>?): Builder = setCampaigns(campaigns)

        /**
         * Clears the list before adding, so calling this twice keeps only the second list, and
         * passing null leaves it empty. The other list setters follow the same pattern.
         */
        fun setCampaigns(campaigns: List<MNCCampaign>?): Builder {
            this.campaigns.clear()
            this.campaigns.addAll(campaigns.orEmpty())
            return this
        }

        fun setCategoryIds(categoryIds: List<String>?): Builder {
            this.categoryIds.clear()
            this.categoryIds.addAll(categoryIds.orEmpty())
            return this
        }

        fun setCcode(ccode: String?): Builder {
            this.ccode = ccode
            return this
        }

        @Deprecated("Use setCityCodes() instead", ReplaceWith("setCityCodes(cityCodes)"))
        fun setCityCode(cityCodes: List<String>?): Builder = setCityCodes(cityCodes)

        fun setCityCodes(cityCodes: List<String>?): Builder {
            this.cityCodes.clear()
            this.cityCodes.addAll(cityCodes.orEmpty())
            return this
        }

        @Deprecated(
            "Use setCrossPromoActList instead",
            ReplaceWith("setCrossStorePromotions(crossStorePromotions)")
        )
        fun setCrossPromoActList(crossStorePromotions: List<MNCPromotion>?): Builder =
            setCrossStorePromotions(crossStorePromotions)

        fun setCrossStorePromotions(crossStorePromotions: List<MNCPromotion>?): Builder {
            this.crossStorePromotions.clear()
            this.crossStorePromotions.addAll(crossStorePromotions.orEmpty())
            return this
        }

        fun setCurrentPrice(price: Double): Builder {
            this.currentPrice = price
            return this
        }

        /**
         * Stores the given JsonObject as is; it is only converted to text when the product is
         * parcelled.
         */
        fun setCustomFields(fields: JsonObject?): Builder {
            this.customFields = fields
            return this
        }

        fun setDeliveryTypes(deliveryTypes: List<String>?): Builder {
            this.deliveryTypes.clear()
            this.deliveryTypes.addAll(deliveryTypes.orEmpty())
            return this
        }

        fun setDescription(description: String?): Builder {
            this.description = description
            return this
        }

        fun setDiscountPercent(discountPercent: Int): Builder {
            this.discountPercent = discountPercent
            return this
        }

        fun setDuplicateGroupId(duplicateGroupId: String?): Builder {
            this.duplicateGroupId = duplicateGroupId
            return this
        }

        fun setDuplicateItem(duplicateItem: Boolean): Builder {
            this.isDuplicateItem = duplicateItem
            return this
        }

        fun setEndTime(endTime: Long): Builder {
            this.endTime = endTime
            return this
        }

        fun setEvents(events: List<MNCEvent>?): Builder {
            this.events.clear()
            this.events.addAll(events.orEmpty())
            return this
        }

        fun setExtra(extra: MNCExtra?): Builder {
            this.extra = extra
            return this
        }

        fun setFilterTags(filterTags: List<String>?): Builder {
            this.filterTags.clear()
            this.filterTags.addAll(filterTags.orEmpty())
            return this
        }

        fun setHashtags(hashtags: List<String>?): Builder {
            this.hashtags.clear()
            this.hashtags.addAll(hashtags.orEmpty())
            return this
        }

        /**
         * Accepts null, but build then throws, so a non-null id has to be set before building.
         */
        fun setId(id: String?): Builder {
            this.id = id
            return this
        }

        @Deprecated("Use setImages() instead", ReplaceWith("setImages(images)"))
        fun setImage(images: List<MNCImageDimensions>?): Builder = setImages(images)

        fun setImageUrl(imageUrl: String?): Builder {
            this.imageUrl = imageUrl
            return this
        }

        fun setImages(images: List<MNCImageDimensions>?): Builder {
            this.images.clear()
            this.images.addAll(images.orEmpty())
            return this
        }

        fun setImgUri(imageUri: String?): Builder {
            this.imgUri = imageUri
            return this
        }

        fun setIndexOfProducts(index: Int): Builder {
            this.indexOfProducts = index
            return this
        }

        fun setIntentNativeAds(ads: MNCIntentNativeAds?): Builder {
            this.intentNativeAds = ads
            return this
        }

        fun setIsBackfill(isBackfill: Boolean): Builder {
            this.isBackfill = isBackfill
            return this
        }

        fun setIsSelected(isSelected: Boolean): Builder {
            this.isSelected = isSelected
            return this
        }

        fun setIsVoucher(isVoucher: Boolean): Builder {
            this.isVoucher = isVoucher
            return this
        }

        fun setItemUrl(itemUrl: String?): Builder {
            this.itemUrl = itemUrl
            return this
        }

        fun setKeywordSuggestion(keywordSuggestion: MNCKeywordSuggestion?): Builder {
            this.keywordSuggestion = keywordSuggestion
            return this
        }

        fun setLikeCount(likeCount: Int): Builder {
            this.likeCount = likeCount
            return this
        }

        fun setListPrice(price: Double): Builder {
            this.listPrice = price
            return this
        }

        @Deprecated("Use setListPrice() instead", ReplaceWith("setListPrice(price)"))
        fun setMarketPrice(price: Double): Builder = setListPrice(price)

        fun setMetroExpressCity(city: String?): Builder {
            this.metroExpressCity = city
            return this
        }

        fun setMetroExpressDistrict(district: String?): Builder {
            this.metroExpressDistrict = district
            return this
        }

        fun setMidasRating(avgRating: Float): Builder {
            this.midasRating = avgRating
            return this
        }

        fun setMidasRatingCount(ratingCount: Int): Builder {
            this.midasRatingCount = ratingCount
            return this
        }

        fun setMultiImages(multiImages: MNCMultiImage?): Builder {
            this.multiImages = multiImages
            return this
        }

        @Deprecated("Use setOptions() instead", ReplaceWith("setOptions(options)"))
        fun setOption(options: List<String>?): Builder = setOptions(options)

        fun setOptions(options: List<String>?): Builder {
            this.options.clear()
            this.options.addAll(options.orEmpty())
            return this
        }

        /**
         * Takes a non-null list, unlike the other list setters, so there is no null-to-empty
         * conversion here; the previous contents are still cleared first.
         */
        fun setPredictedCategoryIds(ids: List<String>): Builder {
            this.predictedCategoryIds.clear()
            this.predictedCategoryIds.addAll(ids)
            return this
        }

        fun setPromotions(promotions: List<MNCPromotion>?): Builder {
            this.promotions.clear()
            this.promotions.addAll(promotions.orEmpty())
            return this
        }

        fun setProperty(property: MNCProperty?): Builder {
            this.property = property
            return this
        }

        fun setSalesVolume(salesVolume: Int): Builder {
            this.salesVolume = salesVolume
            return this
        }

        @Deprecated("Use setDeliveryTypes() instead", ReplaceWith("setDeliveryTypes(deliveryTypes)"))
        fun setShipping(deliveryTypes: List<String>?): Builder = setDeliveryTypes(deliveryTypes)

        fun setShippingInfo(shippingInfo: MNCShippingInfo?): Builder {
            this.shippingInfo = shippingInfo
            return this
        }

        fun setShortDesc(shortDesc: String?): Builder {
            this.shortDesc = shortDesc
            return this
        }

        fun setSmartCollection(smartCollection: MNCSmartCollection?): Builder {
            this.smartCollection = smartCollection
            return this
        }

        fun setStartTime(startTime: Long): Builder {
            this.startTime = startTime
            return this
        }

        fun setStatus(status: String?): Builder {
            this.status = status
            return this
        }

        /**
         * Stores the enum's value into the same status field as the String overload. A null
         * argument clears the field, and whichever overload runs last wins.
         */
        fun setStatus(status: MNCProductStatus?): Builder {
            this.status = status?.value
            return this
        }

        fun setTaxonomyCategories(taxonomyCategories: List<String>?): Builder {
            this.taxonomyCategories.clear()
            this.taxonomyCategories.addAll(taxonomyCategories.orEmpty())
            return this
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        @Deprecated("Use setVideos() instead", ReplaceWith("setVideos(videos)"))
        fun setVideo(videos: List<MNCVideo>?): Builder = setVideos(videos)

        fun setVideos(videos: List<MNCVideo>?): Builder {
            this.videos.clear()
            this.videos.addAll(videos.orEmpty())
            return this
        }

        @Deprecated("Use setIsVoucher() instead", ReplaceWith("setIsVoucher(isVoucher)"))
        fun setVoucher(isVoucher: Boolean): Builder = setIsVoucher(isVoucher)

        @Deprecated("Use setZipCodes() instead", ReplaceWith("setZipCodes(zipCodes)"))
        fun setZipCode(zipCodes: List<String>?): Builder = setZipCodes(zipCodes)

        fun setZipCodes(zipCodes: List<String>?): Builder {
            this.zipCodes.clear()
            this.zipCodes.addAll(zipCodes.orEmpty())
            return this
        }
    }

    // Prints the raw constructor fields, including the undecoded underscore text fields.
    // targetType is left out, consistent with its exclusion from equals.
    override fun toString(): String {
        return "MNCProduct(id=" + id + ", _title=" + _title + ", itemUrl=" + itemUrl + ", _shortDesc=" + _shortDesc + ", listPrice=" + listPrice + ", currentPrice=" + currentPrice + ", _images=" + _images + ", imgUri=" + imgUri + ", property=" + property + ", startTime=" + startTime + ", endTime=" + endTime + ", extra=" + extra + ", multiImages=" + multiImages + ", _description=" + _description + ", filterTags=" + filterTags + ", primaryProductId=" + primaryProductId + ", ccode=" + ccode + ", options=" + options + ", discountPercent=" + discountPercent + ", salesVolume=" + salesVolume + ", promotions=" + promotions + ", deliveryTypes=" + deliveryTypes + ", shippingInfo=" + shippingInfo + ", videos=" + videos + ", ad=" + ad + ", campaigns=" + campaigns + ", cityCodes=" + cityCodes + ", zipCodes=" + zipCodes + ", status=" + status + ", isVoucher=" + isVoucher + ", midasRating=" + midasRating + ", midasRatingCount=" + midasRatingCount + ", crossStorePromotions=" + crossStorePromotions + ", likeCount=" + likeCount + ", hashtags=" + hashtags + ", categoryIds=" + categoryIds + ", buyPrice=" + buyPrice + ", isDuplicateItem=" + isDuplicateItem + ", duplicateGroupId=" + duplicateGroupId + ", bidCount=" + bidCount + ", buyCount=" + buyCount + ", metroExpressCity=" + metroExpressCity + ", metroExpressDistrict=" + metroExpressDistrict + ", events=" + events + ", imageUrl=" + imageUrl + ", imageSearchRequestId=" + imageSearchRequestId + ", imageSearchRoi=" + imageSearchRoi + ", isOverflowMenuVisible=" + isOverflowMenuVisible + ", isBackfill=" + isBackfill + ", indexOfProducts=" + indexOfProducts + ", intentNativeAds=" + intentNativeAds + ", smartCollection=" + smartCollection + ", keywordSuggestion=" + keywordSuggestion + ", attributeSuggestion=" + attributeSuggestion + ", taxonomyCategories=" + taxonomyCategories + ", isSelected=" + isSelected + ", predictedCategoryIds=" + predictedCategoryIds + ", customFields=" + customFields + ")"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MNCProduct> {
            // Delegates to the Parcel constructor, which consumes the values in the order
            // writeToParcel wrote them.
            override fun createFromParcel(parcel: Parcel): MNCProduct {
                return MNCProduct(parcel)
            }

            // Returns an array of nulls of the requested size for the platform to fill.
            override fun newArray(size: Int): Array<MNCProduct?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Runs init on a fresh Builder and then builds, so the block must set id, as in
         * buildProduct { setId("c1"); setTitle("Tea") }, or build throws IllegalStateException.
         * That example id starts with c, so the result's isComboPack() is true.
         */
        fun buildProduct(init: Builder.() -> Unit): MNCProduct {
            return Builder().apply(init).build()
        }
    }
}
