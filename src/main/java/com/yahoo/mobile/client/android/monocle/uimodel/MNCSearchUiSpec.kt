/*
 * Holds the switches, texts, styles and ad settings that shape a search view, and moves them
 * between Android components as a Parcelable. The secondary constructor reads values from a Parcel
 * strictly in the order writeToParcel writes them, which also matches the primary constructor's
 * parameter order, so a field added or moved in one place must be added or moved in all three or
 * every later value is read into the wrong slot. Custom filter options sit in a private mutable
 * list that the public property deduplicates when set and caps when read.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

import android.os.Parcel
import android.os.Parcelable
import com.yahoo.mobile.client.android.monocle.MonocleConstants
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.uimodel.featurecue.MNCFeatureCueWrapper

/**
 * This defines view content and behaviour for the Search View
 */
data class MNCSearchUiSpec(
        /**
         * Show floating 'back to top' button only when the grid list reaches beyond (BACK_TO_TOP_GAP * unit width) product items
         */
        var backToTopGap: Int = -1,
        var showCategorySelectorBar: Boolean = true,
        var showFilterBar: Boolean = true,
        var showExtraFilters: Boolean = true,//todo: test this. e.g. invisible breadcrumb.
        var showLocationFilter: Boolean = true,
        var showDisplaySwitcher: Boolean = true,
        var shouldLogI13n: Boolean = true,
        var showSimilarProduct: Boolean = getDefaultShowSimilarProduct(),
        var showSmartCollection: Boolean = getDefaultShowSmartCollection(),
        var shuffleMerchantDD: Boolean = true,
        var showEmptyViewMsgBox: Boolean = true,
        var showDynamicAd: Boolean = true,
        var showCompareAction: Boolean = true,

        private val _customFilterOptions: MutableList<MNCUiFilter> = mutableListOf(),

        //Show user certain Features.
        var featureCueWrapper: MNCFeatureCueWrapper? = null,

        var displayMode: MNCDisplayMode? = null,
        var displayModeSetFromUser: Boolean = false,//if user sets this from UI, this attr should be true

        var bottomSpaceResId: Int? = null,//space below the button container.

        var emptyViewMessage: String? = null,
        var emptyViewTitle: String? = null,
        var emptyViewTopPadding: Int? = null,

        /**
         * Show Search Header View
         */
        var showHeader: Boolean = true,
        /**
         * Show Product Count or other info in Search Header View
         */
        var showProductCountInProductListHeader: Boolean = true,

        var showProductCountInFilterDialog: Boolean = true,
        var showFloatPagination: Boolean = true,
        var customCategoryStyle: MNCCustomCategoryStyle? = null,

        var customLikeButtonStyle: MNCLikeButtonStyle? = null,
        var intentNativeAds: List<MNCIntentNativeAds>? = null,

        /**
         * Show a smart promo btn on the barilliant FilterBar
         */
        var showFilterBarPromoButton: Boolean = getDefaultShowFilterBarPromoButton()
) : Parcelable {

    // Reading returns at most MAX_CUSTOM_FILTER_OPTIONS entries as a new list from take, while the
    // stored list keeps every entry that was set.
    var customFilterOptions: List<MNCUiFilter>
        get() = _customFilterOptions.take(MonocleConstants.MAX_CUSTOM_FILTER_OPTIONS)
        set(value) {
            // Setting replaces the contents rather than appending; distinct keeps the first
            // occurrence of each equal item in order, so setting [a, b, a] stores [a, b].
            _customFilterOptions.clear()
            _customFilterOptions.addAll(value.distinct())
        }

    // Updates the mode and its origin in one call so the flag describes the mode just chosen
    // rather than an earlier one.
    fun setDisplayMode(mode: MNCDisplayMode, fromUser: Boolean) {
        this.displayMode = mode
        this.displayModeSetFromUser = fromUser
    }

    // Reads positionally: one Int, then twelve booleans stored as bytes where any nonzero byte is
    // true, then the filter list, feature cue, display mode, its origin flag and the remaining
    // fields. Nullable Ints come back through readValue with as?, so a written null stays null,
    // and a missing display mode becomes null instead of failing the cast.
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readArrayList(MNCUiFilter::class.java.classLoader) as ArrayList<MNCUiFilter>,
            parcel.readParcelable(MNCFeatureCueWrapper::class.java.classLoader),
            parcel.readSerializable() as? MNCDisplayMode,
            parcel.readByte() != 0.toByte(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readParcelable(MNCCustomCategoryStyle::class.java.classLoader),
            parcel.readParcelable(MNCLikeButtonStyle::class.java.classLoader),
            parcel.createTypedArrayList(MNCIntentNativeAds.CREATOR),
            parcel.readByte() != 0.toByte()
    )

    // Returns showHeader as a function so callers can use an is-prefixed getter.
    fun isShowHeader() = showHeader

    fun isDisplayModeSetFromUser(): Boolean {
        return displayModeSetFromUser
    }

    fun isShowCategorySelectorBar(): Boolean {
        return showCategorySelectorBar
    }

    fun isShowCompareAction(): Boolean {
        return showCompareAction
    }

    fun isShowDisplaySwitcher(): Boolean {
        return showDisplaySwitcher
    }

    fun isShowDynamicAd(): Boolean {
        return showDynamicAd
    }

    fun isShowEmptyViewMsgBox(): Boolean {
        return showEmptyViewMsgBox
    }

    fun isShowExtraFilters(): Boolean {
        return showExtraFilters
    }

    fun isShowFilterBar(): Boolean {
        return showFilterBar
    }

    fun isShowFloatPagination() = showFloatPagination

    // Declared as a property, unlike its neighbours, so Kotlin callers use it without parentheses,
    // while Java still sees an isShowLocationFilter() getter.
    val isShowLocationFilter: Boolean get() {
        return showLocationFilter
    }

    // Reports the product list header flag, not showProductCountInFilterDialog.
    fun isShowProductCount(): Boolean {
        return showProductCountInProductListHeader
    }

    fun isShowProductCountInFilterDialog(): Boolean {
        return showProductCountInFilterDialog
    }

    fun isShowSimilarProduct(): Boolean {
        return showSimilarProduct
    }

    fun isShowSmartCollection(): Boolean = showSmartCollection

    // Pairs with isShowProductCount; both touch only the list header flag, and the filter dialog
    // count setting is left as it was.
    fun setShowProductCount(enabled: Boolean) {
        this.showProductCountInProductListHeader = enabled
    }

    // Each boolean is written as byte 1 or 0, and nullable Ints use writeValue, which stores a
    // type marker so null survives the round trip.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(backToTopGap)
        parcel.writeByte(if (showCategorySelectorBar) 1 else 0)
        parcel.writeByte(if (showFilterBar) 1 else 0)
        parcel.writeByte(if (showExtraFilters) 1 else 0)
        parcel.writeByte(if (showLocationFilter) 1 else 0)
        parcel.writeByte(if (showDisplaySwitcher) 1 else 0)
        parcel.writeByte(if (shouldLogI13n) 1 else 0)
        parcel.writeByte(if (showSimilarProduct) 1 else 0)
        parcel.writeByte(if (showSmartCollection) 1 else 0)
        parcel.writeByte(if (shuffleMerchantDD) 1 else 0)
        parcel.writeByte(if (showEmptyViewMsgBox) 1 else 0)
        parcel.writeByte(if (showDynamicAd) 1 else 0)
        parcel.writeByte(if (showCompareAction) 1 else 0)
        // Writes the whole stored list, not the capped view, so a restored spec holds the same
        // entries as the original.
        parcel.writeList(_customFilterOptions)
        parcel.writeParcelable(featureCueWrapper, flags)
        parcel.writeSerializable(displayMode)
        parcel.writeByte(if (displayModeSetFromUser) 1 else 0)
        parcel.writeValue(bottomSpaceResId)
        parcel.writeString(emptyViewMessage)
        parcel.writeString(emptyViewTitle)
        parcel.writeValue(emptyViewTopPadding)
        parcel.writeByte(if (showHeader) 1 else 0)
        parcel.writeByte(if (showProductCountInProductListHeader) 1 else 0)
        parcel.writeByte(if (showProductCountInFilterDialog) 1 else 0)
        parcel.writeByte(if (showFloatPagination) 1 else 0)
        parcel.writeParcelable(customCategoryStyle, flags)
        parcel.writeParcelable(customLikeButtonStyle, flags)
        // A null list is written with a marker that createTypedArrayList in the secondary
        // constructor turns back into null.
        parcel.writeTypedList(intentNativeAds)
        parcel.writeByte(if (showFilterBarPromoButton) 1 else 0)
    }

    // Zero marks that no special contents such as file descriptors are carried.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up to
    // rebuild Parcelable objects.
    companion object CREATOR : Parcelable.Creator<MNCSearchUiSpec> {
        override fun createFromParcel(parcel: Parcel): MNCSearchUiSpec {
            return MNCSearchUiSpec(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls for the framework to populate.
         */
        override fun newArray(size: Int): Array<MNCSearchUiSpec?> {
            return arrayOfNulls(size)
        }
    }
}
