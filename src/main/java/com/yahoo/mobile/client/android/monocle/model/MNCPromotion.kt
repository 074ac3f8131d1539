/*
 * Holds one promotion record that can be passed through an Android Parcel, and offers a nested
 * Builder plus a buildPromotion DSL for creating instances in code. The Builder collects fields in
 * mutable vars, and build() copies them into the immutable data class; it fails when no id was
 * set. writeToParcel and the Parcel constructor must handle the same fields in the same order,
 * including the enum ordinal for type and writeValue for the nullable price and tagWeight. The
 * public url is worked out on every read, either from _url or, when that is empty, from the
 * configured deep link generator.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.os.Parcel
import android.os.Parcelable
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment

/**
 * Every field has a default, so an instance can be made with only some values. The generated
 * equals, hashCode and copy use the stored _url, not the computed url.
 */
data class MNCPromotion(val id: String = "",
                        val title: String? = null,
                        val shortDescription: String? = null,
                        val price: Float? = null,
                        val startTime: Long = 0,
                        val endTime: Long = 0,
                        private val _url: String? = null,
                        val activityType: Int = 0,
                        val bannerUrl: String? = null,
                        val activityRules: MNCActivityRules? = null,
                        val seller: MNCSeller? = null,
                        val type: MNCPromotionType = MNCPromotionType.None,
                        val tagName: String? = null,
                        val tagWeight: Int? = null,
                        val images: List<MNCImageDimensions> = emptyList(),
                        val property: String? = null) : Parcelable {

    // Falls back to a generated deep link when no explicit url is set
    val url: String?
        get() = if (!_url.isNullOrEmpty()) {
            _url
        } else {
            // Runs on every access with no caching, so the generated link follows the current
            // MonocleEnvironment config. The generator gets the app property as this and the
            // promotion as this@MNCPromotion.
            with(MonocleEnvironment.config.appProperty) {
                deepLinkGenerator.generatePromotionUrl(this, this@MNCPromotion)
            }
        }

    /**
     * Compares the enum directly, so a None type makes this and isCrossPromotion false.
     */
    val isBasicPromotion get() = (type == MNCPromotionType.Basic)

    val isCrossPromotion get() = (type == MNCPromotionType.Cross)

    /**
     * True only when type is Cross and tagWeight equals 0. A null tagWeight or any other type
     * gives false: Cross with weight 0 is true, and Basic with weight 0 is false.
     */
    val isCrossPromotionWeightZero: Boolean get() {
        if(isCrossPromotion){
            if(tagWeight == TAG_WEIGHT_ZERO){
                return true
            }
        }
        return false
    }
    companion object {
        const val TAG_WEIGHT_ZERO = 0
        /**
         * Creates a Builder, runs init with it as receiver, then calls build(), so an init block
         * that never sets id throws IllegalStateException.
         */
        fun buildPromotion(init: Builder.() -> Unit) = Builder().apply(init).build()

        @JvmField
        val CREATOR: Parcelable.Creator<MNCPromotion> = object : Parcelable.Creator<MNCPromotion> {
            override fun createFromParcel(source: Parcel): MNCPromotion {
                return MNCPromotion(source)
            }

            override fun newArray(size: Int): Array<MNCPromotion?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later read. A null id string becomes the empty string, and a negative type int maps to
     * None.
     */
    constructor(source: Parcel) : this(
            id                      = source.readString() ?: "",
            title                   = source.readString(),
            shortDescription        = source.readString(),
            price                   = source.readValue(Float::class.java.classLoader) as? Float,
            startTime               = source.readLong(),
            endTime                 = source.readLong(),
            _url                    = source.readString(),
            activityType            = source.readInt(),
            bannerUrl               = source.readString(),
            activityRules           = source.readParcelable<MNCActivityRules>(MNCActivityRules::class.java.classLoader),
            seller                  = source.readParcelable<MNCSeller>(MNCSeller::class.java.classLoader),
            type                    = source.readInt().let { if (it >= 0) MNCPromotionType.values()[it] else MNCPromotionType.None },
            tagName                 = source.readString(),
            tagWeight               = source.readValue(Int::class.java.classLoader) as? Int,
            images                  = source.createTypedArrayList(MNCImageDimensions.CREATOR)!!,
            property                = source.readString()
    )

    /**
     * Mutable collector for promotion fields. id starts null so build() can tell it was never set;
     * the other fields keep the same defaults as the data class.
     */
    class Builder {
        internal var id: String? = null
        internal var title: String? = null
        internal var shortDescription: String? = null
        internal var price: Float? = null
        internal var startTime: Long = 0
        internal var endTime: Long = 0
        internal var url: String? = null
        internal var activityType = 0
        internal var bannerUrl: String? = null
        private var activityRules: MNCActivityRules? = null
        private var seller: MNCSeller? = null
        internal var type: MNCPromotionType = MNCPromotionType.None
        internal var tagName: String? = null
        internal var tagWeight: Int? = null
        // A single list whose contents setImages replaces, not a reference that gets reassigned.
        private val images = mutableListOf<MNCImageDimensions>()
        internal var property: String? = null

        fun setId(id: String) = apply { this.id = id }

        fun setTitle(title: String?) = apply { this.title = title }
        fun setShortDescription(description: String?) = apply { this.shortDescription = description }
        fun setPrice(price: Float) = apply { this.price = price }
        fun setStartTime(startTime: Long) = apply { this.startTime = startTime }
        fun setEndTime(endTime: Long) = apply { this.endTime = endTime }
        fun setUrl(url: String?) = apply { this.url = url }
        fun setActivityType(type: Int) = apply { this.activityType = type }
        fun setBannerUrl(bannerUrl: String?) = apply { this.bannerUrl = bannerUrl }
        fun setActivityRules(rules: MNCActivityRules) = apply { this.activityRules = rules }
        fun setSeller(seller: MNCSeller) = apply { this.seller = seller }
        fun setType(audienceType: MNCPromotionType) = apply { this.type = audienceType }
        fun setTagName(tagName: String?) = apply { this.tagName = tagName }
        fun setTagWeight(tagWeight: Int?) = apply { this.tagWeight = tagWeight }
        // Clears before adding, so calling this twice keeps only the second list.
        fun setImages(images: List<MNCImageDimensions>) = apply {
            this.images.clear()
            this.images.addAll(images)
        }

        fun setProperty(property: String) = apply {
            this.property = property
        }

        // Builds MNCActivityRules from a nested builder block and overwrites any value given to
        // setActivityRules; whichever call comes last wins.
        fun activityRules(init: MNCActivityRules.Builder.() -> Unit) = apply {
            activityRules = MNCActivityRules.Builder().apply(init).build()
        }

        // Same pattern as activityRules: it replaces any seller passed to setSeller.
        fun seller(init: MNCSeller.Builder.() -> Unit) = apply {
            seller = MNCSeller.Builder().apply(init).build()
        }

        // Throws IllegalStateException when setId was never called. The builder's url becomes
        // _url, so a null or empty url makes the promotion fall back to the generated deep link.
        fun build() = MNCPromotion(
                id                  = id ?: throw IllegalStateException("id is missing"),
                title               = title,
                shortDescription    = shortDescription,
                price               = price,
                startTime           = startTime,
                endTime             = endTime,
                _url                = url,
                activityType        = activityType,
                bannerUrl           = bannerUrl,
                activityRules       = activityRules,
                seller              = seller,
                type                = type,
                tagName             = tagName,
                tagWeight           = tagWeight,
                images              = images,
                property            = property
        )
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(title)
        writeString(shortDescription)
        // writeValue tags the value with its type, so a null price survives and is read back as a
        // nullable Float; tagWeight below uses the same scheme.
        writeValue(price)
        writeLong(startTime)
        writeLong(endTime)
        // Writes the raw _url, not the url getter, so a generated deep link is never stored and is
        // worked out again after unparceling.
        writeString(_url)
        writeInt(activityType)
        writeString(bannerUrl)
        writeParcelable(activityRules, flags)
        writeParcelable(seller, flags)
        // Written as the enum ordinal (None 0, Cross 1, Basic 2), which the Parcel constructor
        // maps back through values(). Reordering the enum constants changes that mapping.
        writeInt(type.ordinal)
        writeString(tagName)
        writeValue(tagWeight)
        // Always writes a list because images is non-null, and the constructor relies on that when
        // it asserts that createTypedArrayList returned non-null.
        writeTypedList(images)
        writeString(property)
    }
}
