/*
 * Factory functions that build the TagSpec for each kind of product tag, taking texts from string
 * resources and colours from the item theme. Most use style 0 and differ only in text and in which
 * theme colour they use. The event, flash-sale and zero-weight cross-promotion tags use style 1
 * with a fill colour. ProductTagSpecBuilder picks among them per app.
 */
@file:JvmName("ProductTagPresenterKt")

package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R

// Tag specs

internal fun createActivityTag(itemTheme: MNCItemTheme): TagSpec {
    return TagSpec(
        style = 0,
        textColor = itemTheme.tagColor,
        text = string(R.string.ymnc_search_tag_activity)
    )
}

internal fun createCouponTag(itemTheme: MNCItemTheme): TagSpec {
    return TagSpec(
        style = 0,
        textColor = itemTheme.tagColor2,
        text = string(R.string.ymnc_seatch_tag_coupon)
    )
}

internal fun createGiftTag(itemTheme: MNCItemTheme): TagSpec {
    return TagSpec(
        style = 0,
        textColor = itemTheme.tagColor2,
        text = string(R.string.ymnc_search_tag_gift)
    )
}

internal fun createBidTag(itemTheme: MNCItemTheme): TagSpec {
    return TagSpec(
        style = 0,
        textColor = itemTheme.tagColor2,
        text = string(R.string.ymnc_search_tag_bid)
    )
}

internal fun createBuyTag(itemTheme: MNCItemTheme): TagSpec {
    return TagSpec(
        style = 0,
        textColor = itemTheme.tagColor,
        text = string(R.string.ymnc_search_tag_buy)
    )
}

internal fun createCampaignTag(itemTheme: MNCItemTheme) : TagSpec {
    return TagSpec(
        style = 0,
        textColor = itemTheme.tagColor2,
        text = string(R.string.ymnc_search_tag_campaign)
    )
}

internal fun createAltActivityTag(itemTheme: MNCItemTheme) : TagSpec {
    return TagSpec(
        style = 0,
        textColor = itemTheme.tagColor2,
        text = string(R.string.ymnc_search_tag_activity)
    )
}

internal fun createCrossStoreTag(itemTheme: MNCItemTheme) : TagSpec {
    return TagSpec(
        style = 0,
        textColor = itemTheme.tagColor,
        text = string(R.string.ymnc_promotion_cross_store)
    )
}

/**
 * The text comes straight from the integer, so 25 reads "25% OFF"; the only caller passes values
 * above 0.
 */
internal fun createDiscountPercentTag(itemTheme: MNCItemTheme, percent: Int) : TagSpec {
    return TagSpec(
        style = 0,
        textColor = itemTheme.tagColor,
        text = "$percent% OFF"
    )
}

/**
 * The label is the caller's text as given, filled with the theme's campaign colour, with the
 * literal -1 as text colour instead of a theme colour.
 */
internal fun createEventTag(itemTheme: MNCItemTheme, text: String): TagSpec {
    return TagSpec(
        style = 1,
        textColor = -1,
        text = text,
        filledColor = itemTheme.campaignColor
    )
}

/**
 * The text starts with a space, and the tag also carries a drawable and a fill colour taken from a
 * resource instead of the theme.
 */
internal fun createFlashSaleTag(itemTheme: MNCItemTheme): TagSpec {
    return TagSpec(
        style = 1,
        textColor = itemTheme.tagColor2,
        text = " " + string(R.string.ymnc_search_tag_flash_sale),
        drawableId = R.drawable.ynmc_icon_thunder,
        filledColor = color(R.color.ymnc_bg_white)
    )
}

/**
 * The discount is formatted into a string resource; StoreSpecBuilder passes either a tens figure
 * such as 8 or a percent such as 85.
 */
internal fun createVoucherDiscountTag(itemTheme: MNCItemTheme, discount: Int) : TagSpec {
    return TagSpec(
        style = 0,
        textColor = itemTheme.tagColor,
        text = string(R.string.ymnc_search_tag_discount1, discount.toString())
    )
}

/**
 * The prefix is joined straight onto the cross-store text with no separator.
 */
internal fun createCrossPromotionWeightZeroTag(itemTheme: MNCItemTheme, prefix: String) : TagSpec {
    return TagSpec (
        style = 1,
        textColor = -1,
        text = prefix + string(R.string.ymnc_promotion_cross_store),
        filledColor = itemTheme.campaignColor
    )
}
