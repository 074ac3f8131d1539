/*
 * Holds a shopping campaign's identity, timing, images and optional discount rule, and turns that
 * rule into display text through discountMessage. Instances travel between Android components as
 * Parcelables: the secondary constructor reads fields in exactly the order writeToParcel writes
 * them, and CREATOR hands that constructor to the framework. Builder, or buildCampaign with a
 * lambda, offers stepwise construction that fails unless an id was set. The deprecated image
 * properties and setters forward to their plural counterparts.
 */
package com.yahoo.mobile.client.android.monocle.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCCampaignDiscountRule.Type
import com.yahoo.mobile.client.android.monocle.util.StringUtils
import java.text.DecimalFormat

data class MNCCampaign(
    val id: String,
    val title: String? = null,
    val discountRule: MNCCampaignDiscountRule? = null,
    val startTime: Long = 0,
    val endTime: Long = 0,
    val count: Int = 0,
    val images: List<MNCImage> = emptyList(),
    val productImages: List<MNCImageDimensions> = emptyList()
) : Parcelable {

    /**
     * Yields a price for a positive fixed rule, a percent-off label for a percentage between 0 and
     * 90 inclusive, and an empty string otherwise, including when there is no rule.
     */
    val discountMessage: String
        get() = when {
            discountRule?.type === Type.Fixed && discountRule.fixed > 0 -> {
                StringUtils.getPrice(discountRule.fixed.toDouble())
            }
            discountRule?.type === Type.Percentage && discountRule.percentage in 0f..90f -> {
                // The label shows the fraction still paid, not the percentage taken off: 25 gives
                // (100 - 25) / 100 = 0.75, formatted as "0.75", and the digits after the point,
                // "75", fill the resource string.
                val discountPercentage = (100.0 - discountRule.percentage) / 100
                val formattedPercentage = DecimalFormat("0.##")
                    .format(discountPercentage)
                    .substringAfter(".")

                string(R.string.ymnc_percent_off, formattedPercentage)
            }
            else -> ""
        }

    @Deprecated(message = "Use images instead", ReplaceWith("images"))
    val image: List<MNCImage>?
        get() = images

    @Deprecated(message = "Use productImages instead", ReplaceWith("productImages"))
    val productImage: List<MNCImageDimensions>?
        get() = productImages

    /**
     * Must read in the same order writeToParcel writes; a null id becomes an empty string and
     * missing lists become empty lists.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readString() ?: "",
        title = parcel.readString(),
        discountRule = parcel.readParcelable(
            MNCCampaignDiscountRule::class.java.classLoader
        ),
        startTime = parcel.readLong(),
        endTime = parcel.readLong(),
        count = parcel.readInt(),
        images = parcel.createTypedArrayList(MNCImage.CREATOR) ?: emptyList(),
        productImages = parcel.createTypedArrayList(MNCImageDimensions.CREATOR)
            ?: emptyList()
    )

    /**
     * Field order here is the format the Parcel constructor reads, so any added or reordered field
     * must change both together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeParcelable(discountRule, flags)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        parcel.writeInt(count)
        parcel.writeTypedList(images)
        parcel.writeTypedList(productImages)
    }

    override fun describeContents() = 0

    /**
     * Mutable counterpart of the primary constructor; every setter returns the same builder so
     * calls can be chained.
     */
    class Builder {
        internal var id: String? = null
        internal var title: String? = null
        internal var discountRule: MNCCampaignDiscountRule? = null
        internal var startTime = 0L
        internal var endTime = 0L
        internal var count = 0
        private val images = mutableListOf<MNCImage>()
        private val productImages = mutableListOf<MNCImageDimensions>()

        fun setId(id: String) = apply { this.id = id }
        fun setTitle(title: String) = apply { this.title = title }
        fun setDiscountRule(discountRule: MNCCampaignDiscountRule) =
            apply { this.discountRule = discountRule }
        fun setStartTime(startTime: Long) = apply { this.startTime = startTime }
        fun setEndTime(endTime: Long) = apply { this.endTime = endTime }
        fun setCount(count: Int) = apply { this.count = count }

        /**
         * Replaces rather than appends: the list is cleared first, and null leaves it empty.
         */
        fun setImages(images: List<MNCImage>?): Builder {
            this.images.clear()
            this.images.addAll(images.orEmpty())
            return this
        }

        @Deprecated(
            message = "Use setImages() instead",
            replaceWith = ReplaceWith("setImages(images)")
        )
        fun setImage(images: List<MNCImage>?): Builder = setImages(images)

        fun setProductImages(images: List<MNCImageDimensions>?): Builder {
            this.productImages.clear()
            this.productImages.addAll(images.orEmpty())
            return this
        }

        @Deprecated(
            message = "Use setProductImages() instead",
            replaceWith = ReplaceWith("setProductImages(images)")
        )
        fun setProductImage(images: List<MNCImageDimensions>?): Builder = setProductImages(images)

        /**
         * Throws IllegalStateException with "id is missing" when setId was never called; other
         * fields keep their defaults of null, zero or empty.
         */
        fun build(): MNCCampaign = MNCCampaign(
            id = checkNotNull(id) { "id is missing" },
            title = title,
            discountRule = discountRule,
            startTime = startTime,
            endTime = endTime,
            count = count,
            images = images,
            productImages = productImages
        )
    }

    companion object {
        @JvmField
        @Suppress("MemberVisibilityCanBePrivate", "MemberVisibilityCanBePrivate")
        val CREATOR: Parcelable.Creator<MNCCampaign> =
            object : Parcelable.Creator<MNCCampaign> {
                override fun createFromParcel(parcel: Parcel) = MNCCampaign(parcel)
                override fun newArray(size: Int) = arrayOfNulls<MNCCampaign>(size)
            }

        /**
         * Runs init against a fresh Builder and then builds, so the lambda must set id.
         */
        fun buildCampaign(init: Builder.() -> Unit): MNCCampaign = Builder().apply(init).build()

        @Deprecated(
            message = "Use getDiscountMessage() instead",
            replaceWith = ReplaceWith("campaign?.getDiscountMessage()")
        )
        @JvmStatic
        fun getDiscountDisplayMessage(context: Context?, campaign: MNCCampaign?): String {
            // Returns an empty string when campaign is null.
            return campaign?.discountMessage.orEmpty()
        }
    }
}
