/*
 * Groups the per-part presentation specs for a product item into one immutable value: eight specs
 * (image, title, mask, price, bottom action, bottom info, ads, tag list) must always be supplied,
 * while the other fourteen are nullable, default to null and may be omitted by callers.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

/**
 * Being a data class, equality and hashCode cover all 22 properties, and copy can derive a variant
 * that changes only one part spec.
 */
internal data class MNCProductPresentSpec (
    val imageSpec: ProductImagePresentSpec,
    val titleSpec: ProductTitlePresentSpec,
    val maskSpec: ProductMaskPresentSpec,
    val priceSpec: ProductPricePresentSpec,

    val crossPropertySourceSpec: ProductCrossPropertySourcePresentSpec? = null,
    val bottomActionSpec: ProductBottomActionPresentSpec,
    val bottomInfoSpec: ProductBottomInfoPresentSpec,
    val adsSpec: ProductAdsPresentSpec,
    val tagListSpec: ProductTagListPresentSpec,

    val moreButtonSpec: ProductMoreButtonPresentSpec? = null,
    val subTitleSpec: ProductSubTitlePresentSpec? = null,

    val likeButtonSpec: ProductLikeButtonPresentSpec? = null,
    val likeCountSpec: ProductLikeCountPresentSpec? = null,
    val topTagSpec: ProductTopTagPresentSpec? = null,
    val playButtonSpec: ProductPlayButtonPresentSpec? = null,
    val sourceButtonSpec : ProductSourceButtonPresentSpec? = null,
    val locationSpec: ProductLocationPresentSpec? = null,

    val ratingSpec: ProductRatingPresentSpec? = null,
    val bidCountSpec: ProductBidCountPresentSpec? = null,
    val promotionTagSpec: ProductPromotionTagPresentSpec? = null,
    val soldQuantitySpec: ProductSoldQuantityPresentSpec? = null,
    val timeLeftSpec: ProductTimeLeftPresentSpec? = null
)
