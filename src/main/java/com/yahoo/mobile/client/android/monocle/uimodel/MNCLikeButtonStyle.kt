/*
 * Describes a Lottie-driven heart like button: the animation file and image folder, frame ranges
 * for the like, stay-liked, unlike and stay-unliked segments, optional tints, and a
 * hardware-acceleration flag. The companion builds a default style and derives tinted variants
 * from it by copying. Instances cross process or state boundaries through writeToParcel and the
 * Parcel constructor, which must read the fields in exactly the order they are written.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import com.airbnb.lottie.model.KeyPath

data class MNCLikeButtonStyle @JvmOverloads constructor(
    val lottieAnimationJsonFilePath: String,
    val lottieImageAssetFolder: String,
    val likeAnimationStartFrame: Int,
    val likeAnimationEndFrame: Int,
    val stayLikeAnimationStartFrame: Int,
    val stayLikeAnimationEndFrame: Int,
    val unlikeAnimationStartFrame: Int,
    val unlikeAnimationEndFrame: Int,
    val stayUnlikeAnimationStartFrame: Int,
    val stayUnlikeAnimationEndFrame: Int,
    val totalFrames: Int,
    @ColorInt val filledHeartTint: Int? = null,
    @ColorInt val outlineHeartTint: Int? = null,
    val useHardwareAcceleration: Boolean = true
) : Parcelable {
    companion object {
        /**
         * In this default, the unlike segment ends on frame 46 and the stay-unliked segment starts
         * on frame 46. totalFrames equals the last stay-unliked frame, 54.
         */
        @JvmField
        val DEFAULT_STYLE = MNCLikeButtonStyle(
            lottieAnimationJsonFilePath = "lottie/ymnc_lottie_heart.json",
            lottieImageAssetFolder = "lottie/images",
            likeAnimationStartFrame = 0,
            likeAnimationEndFrame = 19,
            stayLikeAnimationStartFrame = 20,
            stayLikeAnimationEndFrame = 27,
            unlikeAnimationStartFrame = 28,
            unlikeAnimationEndFrame = 46,
            stayUnlikeAnimationStartFrame = 46,
            stayUnlikeAnimationEndFrame = 54,
            totalFrames = 54,
            filledHeartTint = Color.parseColor("#FF4D52"),
            outlineHeartTint = Color.parseColor("#B9BDC5")
        )

        // Key paths of the heart layers in the Lottie animation.
        @JvmField
        val keyPathHeart = KeyPath("heart", "Group 1", "Fill 1")
        @JvmField
        val keyPathHeartUnlike = KeyPath("heart_unlike", "Group 1", "Fill 1")
        @JvmField
        val keyPathOutlineHeart = KeyPath("outline_heart", "Group 1", "Fill 1")
        @JvmField
        val keyPathOutlineHeartUnlike = KeyPath("outline_heart_unlike", "Group 1", "Fill 1")

        /**
         * Takes the outline tint first and the filled tint second, the reverse of the
         * constructor's order. Only the two tints change; every frame value and path is kept from
         * DEFAULT_STYLE.
         */
        @JvmStatic
        fun defaultStyleWithTint(@ColorInt outlineHeartTint: Int, @ColorInt filledHeartTint: Int): MNCLikeButtonStyle {
            return DEFAULT_STYLE.copy(
                filledHeartTint = filledHeartTint,
                outlineHeartTint = outlineHeartTint
            )
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<MNCLikeButtonStyle> {
            override fun createFromParcel(parcel: Parcel) = MNCLikeButtonStyle(parcel)
            override fun newArray(size: Int): Array<MNCLikeButtonStyle?> = arrayOfNulls(size)
        }
    }

    /**
     * A null string read from the parcel becomes an empty string. The tints go through readValue
     * so that a null written by writeValue comes back as null. The final byte becomes true for any
     * nonzero value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lottieAnimationJsonFilePath)
        parcel.writeString(lottieImageAssetFolder)
        parcel.writeInt(likeAnimationStartFrame)
        parcel.writeInt(likeAnimationEndFrame)
        parcel.writeInt(stayLikeAnimationStartFrame)
        parcel.writeInt(stayLikeAnimationEndFrame)
        parcel.writeInt(unlikeAnimationStartFrame)
        parcel.writeInt(unlikeAnimationEndFrame)
        parcel.writeInt(stayUnlikeAnimationStartFrame)
        parcel.writeInt(stayUnlikeAnimationEndFrame)
        parcel.writeInt(totalFrames)
        // writeValue is used here instead of writeInt so that a null tint can be stored and
        // restored.
        parcel.writeValue(filledHeartTint)
        parcel.writeValue(outlineHeartTint)
        parcel.writeByte(if (useHardwareAcceleration) 1 else 0)
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0
}
