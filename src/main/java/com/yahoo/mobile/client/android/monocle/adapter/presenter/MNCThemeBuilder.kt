/*
 * Builds an MNCTheme from Android styled attributes. The two Context overloads obtain three
 * TypedArrays (the app style read against the Monocle styleable, and the list and grid item styles
 * read against MonocleItem), pass them to the TypedArray overload, and recycle all three in
 * finally. The TypedArray overload reads each attribute with the matching field of a fresh
 * MNCTheme or MNCItemTheme as its fallback, so an attribute a style omits keeps the data class
 * default. A caller that passes TypedArrays directly still owns them and must recycle them.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.content.Context
import android.content.res.TypedArray
import android.util.TypedValue
import android.widget.ImageView

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCSearchBoxStyle

class MNCThemeBuilder {
    /**
     * A stored value of 0 gives Light, and any other value, including an unexpected one, gives
     * Dark. When the attribute is absent, the default's ordinal is passed through the same test.
     */
    private fun resolveSearchBoxStyle(a: TypedArray, default: MNCSearchBoxStyle): MNCSearchBoxStyle {
        val i = a.getInt(R.styleable.Monocle_ymncSearchBoxStyle, default.ordinal)
        return if (i == 0) MNCSearchBoxStyle.Light else MNCSearchBoxStyle.Dark
    }

    /**
     * Style IDs come from the app property's list and grid item styles. An IllegalStateException
     * is thrown when the theme has no usable ymncStyle or when either item style ID is zero or
     * negative.
     */
    fun build(context: Context, property: MNCAppProperty): MNCTheme {
        val appStyleArray = obtainAppStyleArray(context)
        val listItemArray = obtainItemStyleArray(context, property.searchListItemStyle)
        val gridItemArray = obtainItemStyleArray(context, property.searchGridItemStyle)

        try {
            return build(appStyleArray, listItemArray, gridItemArray)
        } finally {
            appStyleArray.recycle()
            listItemArray.recycle()
            gridItemArray.recycle()
        }
    }

    /**
     * Looks up the ymncStyle reference through the context's theme, then opens that style against
     * the Monocle styleable.
     */
    private fun obtainAppStyleArray(context: Context): TypedArray {
        val typedValue = TypedValue()
        val a = context.obtainStyledAttributes(typedValue.data, intArrayOf(R.attr.ymncStyle))
        try {
            // The fallback -1 marks an absent attribute. Any ID of zero or below is treated as
            // missing and fails fast rather than producing a theme that has no app style.
            val styleResId = a.getResourceId(0, -1)
            if (styleResId <= 0) { throw IllegalStateException("Can't find ymncStyle in the context theme") }
            // The caller owns the returned array. The build overload above recycles it in its
            // finally block.
            return context.obtainStyledAttributes(styleResId, R.styleable.Monocle)
        } finally {
            // Only the one-attribute lookup array is recycled here. The array returned above stays
            // open.
            a.recycle()
        }
    }

    private fun obtainItemStyleArray(context: Context, styleId: Int): TypedArray {
        // The ID is checked before any TypedArray is obtained, so a rejected ID leaves nothing to
        // recycle.
        if (styleId <= 0) { throw IllegalStateException("Can't find item style in the context theme") }

        return context.obtainStyledAttributes(styleId, R.styleable.MonocleItem)
    }

    /**
     * Unlike the property-based overload, this one does not check the three IDs. Callers must
     * supply valid style resources.
     */
    fun build(context: Context,
              appStyleId: Int,
              listItemStyleId: Int,
              gridItemStyleId: Int) : MNCTheme {

        val appStyleArray = context.obtainStyledAttributes(appStyleId, R.styleable.Monocle)
        val listItemArray = context.obtainStyledAttributes(listItemStyleId, R.styleable.MonocleItem)
        val gridItemArray = context.obtainStyledAttributes(gridItemStyleId, R.styleable.MonocleItem)

        try {
            return build(appStyleArray, listItemArray, gridItemArray)
        } finally {
            appStyleArray.recycle()
            listItemArray.recycle()
            gridItemArray.recycle()
        }
    }

    /**
     * Reads attributes without recycling, because the arrays belong to the caller. Each lookup's
     * fallback comes from the default instances below.
     */
    fun build(appStyle: TypedArray, listItemStyle: TypedArray, gridItemStyle: TypedArray): MNCTheme {
        val appTheme = MNCTheme()
        val itemTheme = MNCItemTheme()


        // Attribute names do not always match the fields: ymncMoreButton feeds showSoldOutAction,
        // ymncInfoTxt feeds showSoldQuantity, ymncTopImgTag feeds showFastDelivery and
        // ymncCompareBanner feeds showCompareAction. A missing ymncImageRatio string falls back to
        // the default ratio. The scaleType int is used as an index into
        // ImageView.ScaleType.values(), whose order matches the android:scaleType enum values. For
        // example, centerCrop is stored as 6 and gives values()[6], CENTER_CROP.
        val listItemTheme = MNCItemTheme(
            tagColor = listItemStyle.getColor(R.styleable.MonocleItem_ymncTagColor1, itemTheme.tagColor),
            tagColor2 = listItemStyle.getColor(R.styleable.MonocleItem_ymncTagColor2, itemTheme.tagColor2),
            campaignColor = listItemStyle.getColor(R.styleable.MonocleItem_ymncCampaignColor, itemTheme.campaignColor),
            campaignColor2 = listItemStyle.getColor(R.styleable.MonocleItem_ymncCampaignColor2, itemTheme.campaignColor2),
            imageDimensionRatio = listItemStyle.getString(R.styleable.MonocleItem_ymncImageRatio) ?: itemTheme.imageDimensionRatio,
            imageScaleType = ImageView.ScaleType.values()[listItemStyle.getInt(R.styleable.MonocleItem_android_scaleType, itemTheme.imageScaleType.ordinal)],
            showPlayButton = listItemStyle.getBoolean(R.styleable.MonocleItem_ymncPlayButton, itemTheme.showPlayButton),
            showPriorityTag = listItemStyle.getBoolean(R.styleable.MonocleItem_ymncPriorityTag, itemTheme.showPriorityTag),
            showLocationTag = listItemStyle.getBoolean(R.styleable.MonocleItem_ymncLocationTag, itemTheme.showLocationTag),
            showPromoTag = listItemStyle.getBoolean(R.styleable.MonocleItem_ymncPromoTag, itemTheme.showPromoTag),
            showSubTitle = listItemStyle.getBoolean(R.styleable.MonocleItem_ymncSubTitle, itemTheme.showSubTitle),
            showStoreRating = listItemStyle.getBoolean(R.styleable.MonocleItem_ymncStoreRating, itemTheme.showStoreRating),
            showRatingStar = listItemStyle.getBoolean(R.styleable.MonocleItem_ymncRatingStar, itemTheme.showRatingStar),
            showRatingCount = listItemStyle.getBoolean(R.styleable.MonocleItem_ymncRatingCount, itemTheme.showRatingCount),
            showOverflowButton = listItemStyle.getBoolean(R.styleable.MonocleItem_ymncOverflowMenu, itemTheme.showOverflowButton),
            showLikeButton = listItemStyle.getBoolean(R.styleable.MonocleItem_ymncLikeButton, itemTheme.showLikeButton),
            showLikeCount = listItemStyle.getBoolean(R.styleable.MonocleItem_ymncLikeCount, itemTheme.showLikeCount),
            showBidCount = listItemStyle.getBoolean(R.styleable.MonocleItem_ymncBidCount, itemTheme.showBidCount),
            showSoldOutAction = listItemStyle.getBoolean(R.styleable.MonocleItem_ymncMoreButton, itemTheme.showSoldOutAction),
            showSourceButton = listItemStyle.getBoolean(R.styleable.MonocleItem_ymncSourceButton, itemTheme.showSourceButton),
            showProductSource = listItemStyle.getBoolean(R.styleable.MonocleItem_ymncProductSource, itemTheme.showProductSource),
            showCrossPropertySource = listItemStyle.getBoolean(R.styleable.MonocleItem_ymncCrossPropertySource, itemTheme.showCrossPropertySource),
            showTimeLeft = listItemStyle.getBoolean(R.styleable.MonocleItem_ymncTimeLeft, itemTheme.showTimeLeft),
            showSoldQuantity = listItemStyle.getBoolean(R.styleable.MonocleItem_ymncInfoTxt, itemTheme.showSoldQuantity),
            showFastDelivery = listItemStyle.getBoolean(R.styleable.MonocleItem_ymncTopImgTag, itemTheme.showFastDelivery),
            showCompareAction = listItemStyle.getBoolean(R.styleable.MonocleItem_ymncCompareBanner, itemTheme.showCompareAction),
            isGridMode = false
        )

        // The same attribute mapping as the list theme, read from the grid style and marked
        // isGridMode = true. Any change to one block has to be made in the other as well.
        val gridItemTheme = MNCItemTheme(
            tagColor = gridItemStyle.getColor(R.styleable.MonocleItem_ymncTagColor1, itemTheme.tagColor),
            tagColor2 = gridItemStyle.getColor(R.styleable.MonocleItem_ymncTagColor2, itemTheme.tagColor2),
            campaignColor = gridItemStyle.getColor(R.styleable.MonocleItem_ymncCampaignColor, itemTheme.campaignColor),
            campaignColor2 = gridItemStyle.getColor(R.styleable.MonocleItem_ymncCampaignColor2, itemTheme.campaignColor2),
            imageDimensionRatio = gridItemStyle.getString(R.styleable.MonocleItem_ymncImageRatio) ?: itemTheme.imageDimensionRatio,
            imageScaleType = ImageView.ScaleType.values()[gridItemStyle.getInt(R.styleable.MonocleItem_android_scaleType, itemTheme.imageScaleType.ordinal)],
            showPlayButton = gridItemStyle.getBoolean(R.styleable.MonocleItem_ymncPlayButton, itemTheme.showPlayButton),
            showPriorityTag = gridItemStyle.getBoolean(R.styleable.MonocleItem_ymncPriorityTag, itemTheme.showPriorityTag),
            showLocationTag = gridItemStyle.getBoolean(R.styleable.MonocleItem_ymncLocationTag, itemTheme.showLocationTag),
            showPromoTag = gridItemStyle.getBoolean(R.styleable.MonocleItem_ymncPromoTag, itemTheme.showPromoTag),
            showSubTitle = gridItemStyle.getBoolean(R.styleable.MonocleItem_ymncSubTitle, itemTheme.showSubTitle),
            showStoreRating = gridItemStyle.getBoolean(R.styleable.MonocleItem_ymncStoreRating, itemTheme.showStoreRating),
            showRatingStar = gridItemStyle.getBoolean(R.styleable.MonocleItem_ymncRatingStar, itemTheme.showRatingStar),
            showRatingCount = gridItemStyle.getBoolean(R.styleable.MonocleItem_ymncRatingCount, itemTheme.showRatingCount),
            showOverflowButton = gridItemStyle.getBoolean(R.styleable.MonocleItem_ymncOverflowMenu, itemTheme.showOverflowButton),
            showLikeButton = gridItemStyle.getBoolean(R.styleable.MonocleItem_ymncLikeButton, itemTheme.showLikeButton),
            showLikeCount = gridItemStyle.getBoolean(R.styleable.MonocleItem_ymncLikeCount, itemTheme.showLikeCount),
            showBidCount = gridItemStyle.getBoolean(R.styleable.MonocleItem_ymncBidCount, itemTheme.showBidCount),
            showSoldOutAction = gridItemStyle.getBoolean(R.styleable.MonocleItem_ymncMoreButton, itemTheme.showSoldOutAction),
            showSourceButton = gridItemStyle.getBoolean(R.styleable.MonocleItem_ymncSourceButton, itemTheme.showSourceButton),
            showProductSource = gridItemStyle.getBoolean(R.styleable.MonocleItem_ymncProductSource, itemTheme.showProductSource),
            showCrossPropertySource = gridItemStyle.getBoolean(R.styleable.MonocleItem_ymncCrossPropertySource, itemTheme.showCrossPropertySource),
            showTimeLeft = gridItemStyle.getBoolean(R.styleable.MonocleItem_ymncTimeLeft, itemTheme.showTimeLeft),
            showSoldQuantity = gridItemStyle.getBoolean(R.styleable.MonocleItem_ymncInfoTxt, itemTheme.showSoldQuantity),
            showFastDelivery = gridItemStyle.getBoolean(R.styleable.MonocleItem_ymncTopImgTag, itemTheme.showFastDelivery),
            showCompareAction = gridItemStyle.getBoolean(R.styleable.MonocleItem_ymncCompareBanner, itemTheme.showCompareAction),
            isGridMode = true
        )

        // Colors are read with getColor and layout or drawable references with getResourceId, each
        // falling back to the MNCTheme default. menuIconColorResId is read with getColor, so it
        // holds a resolved color int. An absent primary button style keeps -1, and
        // applyPrimaryButtonStyle then leaves buttons unchanged.
        return MNCTheme (
            searchBoxStyle = resolveSearchBoxStyle(appStyle, appTheme.searchBoxStyle),
            gradientColor1 = appStyle.getColor(R.styleable.Monocle_ymncGradientColor1, appTheme.gradientColor1),
            gradientColor2 = appStyle.getColor(R.styleable.Monocle_ymncGradientColor2, appTheme.gradientColor2),
            linkColor = appStyle.getColor(R.styleable.Monocle_ymncLinkColor, appTheme.linkColor),
            linkColor2 = appStyle.getColor(R.styleable.Monocle_ymncLinkColor2, appTheme.linkColor2),
            mainActionColor = appStyle.getColor(R.styleable.Monocle_ymncMainActionColor, appTheme.mainActionColor),
            loadingLayoutResId = appStyle.getResourceId(R.styleable.Monocle_ymncLoadingLayoutRes, appTheme.loadingLayoutResId),
            loadMoreLayoutResId = appStyle.getResourceId(R.styleable.Monocle_ymncLoadMoreLayoutRes, appTheme.loadMoreLayoutResId),
            emptyViewIconResId = appStyle.getResourceId(R.styleable.Monocle_ymncEmptyViewIconRes, appTheme.emptyViewIconResId),
            imagePlaceholderResId = appStyle.getResourceId(R.styleable.Monocle_ymncImageHolderRes, appTheme.imagePlaceholderResId),
            categorySelectBarTextColor = appStyle.getColor(R.styleable.Monocle_ymncCategorySelectBarTextColor, appTheme.categorySelectBarTextColor),
            menuIconColorResId = appStyle.getColor(R.styleable.Monocle_ymncMeunIconColorRes, appTheme.menuIconColorResId),
            primaryButtonStyleId = appStyle.getResourceId(R.styleable.Monocle_ymncPrimaryButtonStyle, appTheme.primaryButtonStyleId),
            listItemTheme = listItemTheme,
            gridItemTheme = gridItemTheme
        )
    }
}
