/*
 * Builds one MNCProductPresentSpec for a product by handing each visual part of the product cell
 * to its own sub-builder and collecting what they return. The class keeps lazily created
 * sub-builders, each made from the property, theme or itemTheme given at construction. build
 * always produces eight parts, and each remaining part is built only when its itemTheme flag is
 * on, otherwise left null. The optional item decorator feeds some sub-builders and, through its
 * bottomRightViewFactory, can also suppress the like button and like count. Between calls the only
 * change to this object's state is the first-time creation of sub-builders.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCSearchItemDecorator
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

/**
 * Each instance is tied to one property, theme and itemTheme, so the show flags read in build stay
 * constant for its lifetime; a different item theme needs a separate builder.
 */
internal class MNCProductPresentSpecBuilder(
    private val property: MNCAppProperty,
    private val theme: MNCTheme,
    private val itemTheme: MNCItemTheme
) {

    /**
     * Each sub-builder is created on first access, so one whose itemTheme flag is always off is
     * never constructed. The Kotlin lazy default is synchronized, so concurrent first access still
     * creates a single instance.
     */
    private val imageSpecBuilder: ProductImagePresentSpecBuilder by lazy {
        ProductImagePresentSpecBuilder(property, itemTheme)
    }

    private val titleSpecBuilder: ProductTitlePresentSpecBuilder by lazy {
        ProductTitlePresentSpecBuilder()
    }

    private val maskSpecBuilder: ProductMaskPresentSpecBuilder by lazy {
        ProductMaskPresentSpecBuilder(property)
    }

    private val priceSpecBuilder: ProductPricePresentSpecBuilder by lazy {
        ProductPricePresentSpecBuilder(property)
    }

    private val adsSpecBuilder: ProductAdsPresentSpecBuilder by lazy {
        ProductAdsPresentSpecBuilder(property, theme)
    }

    private val tagListSpecBuilder: ProductTagListPresentSpecBuilder by lazy {
        ProductTagListPresentSpecBuilder(property, itemTheme)
    }

    private val crossPropertySourceSpecBuilder: ProductCrossPropertySourcePresentSpecBuilder by lazy {
        ProductCrossPropertySourcePresentSpecBuilder(property)
    }

    private val bottomActionSpecBuilder: ProductBottomActionPresentSpecBuilder by lazy {
        ProductBottomActionPresentSpecBuilder(property)
    }

    private val bottomInfoSpecBuilder: ProductBottomInfoPresentSpecBuilder by lazy {
        ProductBottomInfoPresentSpecBuilder(property)
    }

    private val subTitleSpecBuilder: ProductSubTitlePresentSpecBuilder by lazy {
        ProductSubTitlePresentSpecBuilder(property)
    }

    private val moreButtonSpecBuilder: ProductMoreButtonPresentSpecBuilder by lazy {
        ProductMoreButtonPresentSpecBuilder(property, theme)
    }

    private val likeButtonSpecBuilder: ProductLikeButtonPresentSpecBuilder by lazy {
        ProductLikeButtonPresentSpecBuilder(property)
    }

    private val likeCountSpecBuilder: ProductLikeCountPresentSpecBuilder by lazy {
        ProductLikeCountPresentSpecBuilder(property)
    }

    private val topTagSpecBuilder: ProductTopTagPresentSpecBuilder by lazy {
        ProductTopTagPresentSpecBuilder(property)
    }

    private val playButtonSpecBuilder: ProductPlayButtonPresentSpecBuilder by lazy {
        ProductPlayButtonPresentSpecBuilder(property)
    }

    private val sourceButtonSpecBuilder: ProductSourceButtonPresentSpecBuilder by lazy {
        ProductSourceButtonPresentSpecBuilder(property)
    }

    private val locationSpecBuilder: ProductLocationPresentSpecBuilder by lazy {
        ProductLocationPresentSpecBuilder(property, theme)
    }

    private val ratingSpecBuilder: ProductRatingPresentSpecBuilder by lazy {
        ProductRatingPresentSpecBuilder(property)
    }

    private val bidCountSpecBuilder: ProductBidCountPresentSpecBuilder by lazy {
        ProductBidCountPresentSpecBuilder(property)
    }

    private val promotionTagSpecBuilder: ProductPromotionTagPresentSpecBuilder by lazy {
        ProductPromotionTagPresentSpecBuilder(property)
    }

    private val soldQuantitySpecBuilder: ProductSoldQuantityPresentSpecBuilder by lazy {
        ProductSoldQuantityPresentSpecBuilder(property)
    }

    private val timeLeftSpecBuilder: ProductTimeLeftPresentSpecBuilder by lazy {
        ProductTimeLeftPresentSpecBuilder(property)
    }

    /**
     * Returns a fresh spec on every call and reads no per-call state from earlier calls.
     * itemDecorator may be null: it is passed on to the image, tag list and bottom action
     * builders, and the like gates treat null the same as a decorator without a
     * bottomRightViewFactory.
     */
    fun build(
        conditionData: MNCSearchConditionData,
        product: MNCProduct,
        itemDecorator: IMNCSearchItemDecorator?
    ): MNCProductPresentSpec {
        // The image, tag list, bottom action and bottom info specs are built for every product
        // regardless of itemTheme, so these fields of the result are always whatever the
        // sub-builders return.
        val productImagePresentSpec =
            imageSpecBuilder.build(conditionData, product, itemDecorator)
        val productTitlePresentSpec =
            titleSpecBuilder.build(product)
        val productMaskPresentSpec =
            maskSpecBuilder.build(product)
        val productPricePresentSpec =
            priceSpecBuilder.build(product)
        val productAdsPresentSpec =
            adsSpecBuilder.build(product)
        val productTagListPresentSpec =
            tagListSpecBuilder.build(product, itemDecorator)
        val productBottomActionPresentSpec =
            bottomActionSpecBuilder.build(conditionData, product, itemDecorator)
        val productBottomInfoPresentSpec =
            bottomInfoSpecBuilder.build(conditionData, product)

        // Each gated part below is built only when its itemTheme flag is true; when it is false
        // the field in the returned spec is null and the sub-builder is not touched.
        val productSubTitlePresentSpec =
            if (itemTheme.showSubTitle) subTitleSpecBuilder.build(conditionData, product)
            else null

        val productMoreButtonPresentSpec =
            if (itemTheme.showSoldOutAction) moreButtonSpecBuilder.build(product)
            else null

        // Needs both the flag and no bottomRightViewFactory from the decorator. For example,
        // showLikeButton true with itemDecorator null builds the spec, while the same flag with a
        // decorator supplying bottomRightViewFactory yields null.
        val productLikeButtonPresentSpec =
            if (itemTheme.showLikeButton && itemDecorator?.bottomRightViewFactory == null) likeButtonSpecBuilder.build(conditionData, product)
            else null

        // Uses the same decorator condition as the like button, so both parts are dropped together
        // whenever a bottomRightViewFactory is present.
        val productLikeCountPresentSpec =
            if (itemTheme.showLikeCount && itemDecorator?.bottomRightViewFactory == null) likeCountSpecBuilder.build(conditionData, product)
            else null

        // The top tag is gated by showFastDelivery, not by a flag named after the top tag itself.
        val topTagPresentSpec =
            if (itemTheme.showFastDelivery) topTagSpecBuilder.build(product)
            else null

        val productPlayButtonPresentSpec =
            if (itemTheme.showPlayButton) playButtonSpecBuilder.build(product)
            else null

        // Held under a name ending in Store but passed as crossPropertySourceSpec in the result.
        val productCrossPropertyStorePresentSpec =
            if (itemTheme.showCrossPropertySource) crossPropertySourceSpecBuilder.build(product)
            else null

        val productSourceButtonPresentSpec =
            if (itemTheme.showSourceButton) sourceButtonSpecBuilder.build(conditionData, product)
            else null

        val productLocationPresentSpec =
            if (itemTheme.showLocationTag) locationSpecBuilder.build(conditionData, product)
            else null

        // A single rating spec serves both flags: it is built when either showRatingStar or
        // showRatingCount is true, and it receives only the product, not the flags.
        val productRatingPresentSpec =
            if (itemTheme.showRatingStar || itemTheme.showRatingCount) ratingSpecBuilder.build(product)
            else null

        val productBidCountPresentSpec =
            if (itemTheme.showBidCount) bidCountSpecBuilder.build(product)
            else null

        val productPromotionTagPresentSpec =
            if (itemTheme.showPromoTag) promotionTagSpecBuilder.build(product)
            else null

        val productSoldQuantityPresentSpec =
            if (itemTheme.showSoldQuantity) soldQuantitySpecBuilder.build(product)
            else null

        // The time left builder also receives conditionData, unlike the bid count, promotion tag
        // and sold quantity builders above it.
        val productTimeLeftPresentSpec =
            if (itemTheme.showTimeLeft) timeLeftSpecBuilder.build(conditionData, product)
            else null

        // Named arguments bind each local to its field, so their order here need not match the
        // constructor's parameter order.
        return MNCProductPresentSpec(
            imageSpec = productImagePresentSpec,
            titleSpec = productTitlePresentSpec,
            maskSpec = productMaskPresentSpec,
            priceSpec = productPricePresentSpec,
            crossPropertySourceSpec = productCrossPropertyStorePresentSpec,
            bottomActionSpec = productBottomActionPresentSpec,
            bottomInfoSpec = productBottomInfoPresentSpec,
            adsSpec = productAdsPresentSpec,
            tagListSpec = productTagListPresentSpec,
            moreButtonSpec = productMoreButtonPresentSpec,
            subTitleSpec = productSubTitlePresentSpec,
            likeButtonSpec = productLikeButtonPresentSpec,
            likeCountSpec = productLikeCountPresentSpec,
            topTagSpec = topTagPresentSpec,
            playButtonSpec = productPlayButtonPresentSpec,
            sourceButtonSpec = productSourceButtonPresentSpec,
            locationSpec = productLocationPresentSpec,
            ratingSpec = productRatingPresentSpec,
            bidCountSpec = productBidCountPresentSpec,
            promotionTagSpec = productPromotionTagPresentSpec,
            soldQuantitySpec = productSoldQuantityPresentSpec,
            timeLeftSpec = productTimeLeftPresentSpec
        )
    }
}
