/*
 * ItemSetter binds search-result models (products, merchants, campaigns, promotions, events,
 * coupons and other suggestion rows) to their view holders. Most bind methods take the same path:
 * a spec builder turns the model, plus condition data or a display mode, into a present spec; a
 * new presenter wraps that spec and binds it to the holder. The event banner, keyword, attribute
 * and backfill methods skip that step and pass the data straight to the holder's own bindTo. The
 * builders are fields shared by every bind call, and three of them are created lazily.
 * bindOverflowMenu inflates a menu from a ViewStub the first time one is needed and caches it on
 * the holder.
 */
package com.yahoo.mobile.client.android.monocle.adapter

import android.view.ViewStub
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.CampaignDdPresentSpecBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.CampaignDdPresenter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.CouponDdPresentPresenter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.CouponDdPresentSpecBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.EventDdPresentSpecBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.EventDdPresenter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCMerchantPresentSpecBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCProductPresentSpecBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MerchantDdPresentSpecBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MerchantDdPresenter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MerchantPresenter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.ProductPresenter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.PromotionDdPresentSpecBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.PromotionDdPresenter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.RelatedStoreDdPresentSpecBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.RelatedStoreDdPresenter
import com.yahoo.mobile.client.android.monocle.adapter.presenter.SmartCollectionDdPresentSpecBuilder
import com.yahoo.mobile.client.android.monocle.adapter.presenter.SmartCollectionDdPresenter
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.AttributeDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.BackfillViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.CampaignDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.CouponDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.EventBannerViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.EventDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.KeywordDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCGridItemViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCItemViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCListItemViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MerchantDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MerchantDdViewHolderV2
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MerchantItemViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.PromotionDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.RelatedStoreDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SmartCollectionDd1xViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SmartCollectionDd2xViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SmartCollectionDd3xViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SmartCollectionDd4xViewHolder
import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCSearchItemDecorator
import com.yahoo.mobile.client.android.monocle.model.MNCCampaign
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCEvent
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.MNCPromotion
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.MNCSeller
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.view.MNCOverflowMenu
import com.yahoo.mobile.client.android.monocle.view.listener.IMNCOverflowMenuEventListener

/**
 * The theme constructor argument is not kept as a property and is used only to build the spec
 * builders. Methods that need a theme later, such as bindEventBanner and bindOverflowMenu, take
 * one as a parameter, so it can differ from the one given here.
 */
class ItemSetter(
    private val property: MNCAppProperty,
    theme: MNCTheme
) {

    /**
     * The list and grid builders are the same class with the same property and theme. They differ
     * only in the sub-theme they get, theme.listItemTheme here and theme.gridItemTheme below, and
     * that is all that sets list and grid product rows apart.
     */
    private val listItemSpecBuilder = MNCProductPresentSpecBuilder(
        property,
        theme,
        theme.listItemTheme
    )
    private val gridItemSpecBuilder = MNCProductPresentSpecBuilder(
        property,
        theme,
        theme.gridItemTheme
    )
    /**
     * This builder is created on the first bindMerchant call. Kotlin's default lazy is
     * synchronized, so it is built only once even if the first access comes from more than one
     * thread.
     */
    private val merchantSpecBuilder by lazy { MNCMerchantPresentSpecBuilder(property) }
    /**
     * This lazy builder is shared by both bindMerchantDd overloads, so the original and V2 holders
     * get specs from the same instance.
     */
    private val merchantDdSpecBuilder by lazy { MerchantDdPresentSpecBuilder(property) }
    private val promotionDdSpecBuilder = PromotionDdPresentSpecBuilder(
        property,
        theme
    )
    private val eventDdSpecBuilder = EventDdPresentSpecBuilder(property, theme)
    private val campaignDdSpecBuilder = CampaignDdPresentSpecBuilder(
        theme
    )
    private val relatedStoreDdSpecBuilder = RelatedStoreDdPresentSpecBuilder()
    private val smartCollectionDdSpecBuilder = SmartCollectionDdPresentSpecBuilder()
    /**
     * This builder is created lazily on the first bindCouponDd call and needs only the theme, not
     * the app property.
     */
    private val couponDdSpecBuilder by lazy { CouponDdPresentSpecBuilder(theme) }

    /**
     * The builder is chosen from the holder's runtime type, and itemDecorator defaults to null
     * when the caller has none. Any MNCItemViewHolder that is neither grid nor list fails fast
     * instead of binding a mismatched layout.
     */
    fun bindProduct(
        holder: MNCItemViewHolder,
        product: MNCProduct,
        conditionData: MNCSearchConditionData,
        itemDecorator: IMNCSearchItemDecorator? = null
    ) {
        // For example, a MNCGridItemViewHolder goes to gridItemSpecBuilder, which styles with
        // theme.gridItemTheme. Any other subclass reaches the else branch and throws
        // IllegalStateException carrying that class's simple name.
        val presentSpec = when (holder) {
            is MNCGridItemViewHolder -> gridItemSpecBuilder.build(
                conditionData,
                product,
                itemDecorator
            )
            is MNCListItemViewHolder -> listItemSpecBuilder.build(
                conditionData,
                product,
                itemDecorator
            )
            else -> throw IllegalStateException("Unsupported view holder ${holder.javaClass.simpleName}")
        }

        // A new presenter is made on every bind, and no presenter is kept between calls. Only the
        // builders are reused.
        ProductPresenter(presentSpec).bindTo(holder)
    }

    fun bindMerchant(
        holder: MerchantItemViewHolder,
        conditionData: MNCSearchConditionData,
        merchant: MNCSeller
    ) {
        val presentSpec = merchantSpecBuilder.build(conditionData, merchant)

        MerchantPresenter(presentSpec).bindTo(holder)
    }

    /**
     * The holder styles itself from the theme passed to this call. The constructor theme is not
     * used here.
     */
    fun bindEventBanner(
        holder: EventBannerViewHolder,
        product: MNCProduct,
        theme: MNCTheme,
        displayMode: MNCDisplayMode
    ) {
        holder.bindTo(product, theme, displayMode)
    }

    fun bindKeywordDd(
        holder: KeywordDdViewHolder,
        product: MNCProduct,
        displayMode: MNCDisplayMode
    ) {
        // Only the product's keyword suggestion and predicted category ids reach the holder.
        // bindAttributeDd below does the same with the attribute suggestion.
        holder.bindTo(product.keywordSuggestion, displayMode, product.predictedCategoryIds)
    }

    fun bindAttributeDd(
        holder: AttributeDdViewHolder,
        product: MNCProduct,
        displayMode: MNCDisplayMode
    ) {
        holder.bindTo(product.attributeSuggestion, displayMode, product.predictedCategoryIds)
    }

    fun bindCampaignDd(
        holder: CampaignDdViewHolder,
        campaign: MNCCampaign,
        displayMode: MNCDisplayMode
    ) {
        val presentSpec = campaignDdSpecBuilder.build(campaign, displayMode)

        CampaignDdPresenter(presentSpec).bindTo(holder)
    }

    /**
     * Both the original and the current condition data go to the holder, along with the nullable
     * backfill data. A null map or a null merchant result is passed through as null, and the
     * holder decides how to show it.
     */
    fun bindBackfillReason(
        holder: BackfillViewHolder,
        originalConditionData: MNCSearchConditionData,
        conditionData: MNCSearchConditionData,
        searchResult: MNCSearchResult,
        cpBackfillProductData: Map<String, MNCSearchResult>?,
        merchantBackfillResult: MNCSearchResult?
    ) {
        holder.bindTo(
            originalConditionData,
            conditionData,
            searchResult,
            cpBackfillProductData,
            merchantBackfillResult
        )
    }

    fun bindPromotionDd(
        holder: PromotionDdViewHolder,
        promotion: MNCPromotion,
        displayMode: MNCDisplayMode
    ) {
        val presentSpec = promotionDdSpecBuilder.build(promotion, displayMode)

        PromotionDdPresenter(presentSpec).bindTo(holder)
    }

    fun bindEventDd(
        holder: EventDdViewHolder,
        event: MNCEvent,
        displayMode: MNCDisplayMode
    ) {
        val presentSpec = eventDdSpecBuilder.build(event, displayMode)

        EventDdPresenter(presentSpec).bindTo(holder)
    }

    /**
     * randomSeed and both nullable results go to the builder unchanged. The V2 overload below does
     * exactly the same, so both holder types get specs from identical inputs.
     */
    fun bindMerchantDd(
        holder: MerchantDdViewHolder,
        conditionData: MNCSearchConditionData,
        searchResult: MNCSearchResult?,
        merchantBackfillResult: MNCSearchResult?,
        randomSeed: Long
    ) {
        val presentSpec = merchantDdSpecBuilder.build(
            conditionData,
            searchResult,
            merchantBackfillResult,
            randomSeed
        )

        MerchantDdPresenter(presentSpec).bindTo(holder)
    }

    fun bindCouponDd(
        holder: CouponDdViewHolder,
        product: MNCProduct,
        displayMode: MNCDisplayMode
    ) {
        val presentSpec = couponDdSpecBuilder.build(product, displayMode)

        CouponDdPresentPresenter(presentSpec).bindTo(holder)
    }

    fun bindRelatedStoreDd(
        holder: RelatedStoreDdViewHolder,
        product: MNCProduct
    ) {
        val presentSpec = relatedStoreDdSpecBuilder.build(product)

        RelatedStoreDdPresenter(presentSpec).bindTo(holder)
    }

    /**
     * There are four overloads for the 1x to 4x holders, and Kotlin picks one from the holder's
     * static type. All four share one builder and one presenter type, so a change to how smart
     * collections bind must be made in every overload.
     */
    fun bindSmartCollectionDd(
        holder: SmartCollectionDd1xViewHolder,
        product: MNCProduct
    ) {
        val presentSpec = smartCollectionDdSpecBuilder.build(product)

        SmartCollectionDdPresenter(presentSpec).bindTo(holder)
    }

    fun bindSmartCollectionDd(
        holder: SmartCollectionDd2xViewHolder,
        product: MNCProduct
    ) {
        val presentSpec = smartCollectionDdSpecBuilder.build(product)

        SmartCollectionDdPresenter(presentSpec).bindTo(holder)
    }

    fun bindSmartCollectionDd(
        holder: SmartCollectionDd3xViewHolder,
        product: MNCProduct
    ) {
        val presentSpec = smartCollectionDdSpecBuilder.build(product)

        SmartCollectionDdPresenter(presentSpec).bindTo(holder)
    }

    fun bindSmartCollectionDd(
        holder: SmartCollectionDd4xViewHolder,
        product: MNCProduct
    ) {
        val presentSpec = smartCollectionDdSpecBuilder.build(product)

        SmartCollectionDdPresenter(presentSpec).bindTo(holder)
    }

    /**
     * This overload matches the MerchantDdViewHolder one above, but for MerchantDdViewHolderV2.
     */
    fun bindMerchantDd(
        holder: MerchantDdViewHolderV2,
        conditionData: MNCSearchConditionData,
        searchResult: MNCSearchResult?,
        merchantBackfillResult: MNCSearchResult?,
        randomSeed: Long
    ) {
        val presentSpec = merchantDdSpecBuilder.build(
            conditionData,
            searchResult,
            merchantBackfillResult,
            randomSeed
        )

        MerchantDdPresenter(presentSpec).bindTo(holder)
    }

    /**
     * Every call refreshes the overflow button. The menu itself is inflated, refreshed and shown
     * only when the product asks for it, and it is hidden otherwise.
     */
    fun bindOverflowMenu(
        holder: MNCItemViewHolder,
        product: MNCProduct,
        conditionData: MNCSearchConditionData,
        theme: MNCTheme,
        displayMode: MNCDisplayMode,
        listener: IMNCOverflowMenuEventListener
    ) {
        // The button is nullable, so a holder without one skips this step. When the button exists,
        // it gets the position and product even if the menu ends up hidden.
        holder.overflowButton?.setData(holder.adapterPosition, product)

        if (product.isOverflowMenuVisible) {
            // A ViewStub can be inflated only once, and after inflating it leaves the view tree,
            // so a second findViewById for the stub would find nothing. Caching the inflated menu
            // on holder.overflowMenu lets later binds reuse it.
            val overflowMenu = holder.overflowMenu
                ?: (holder.itemView.findViewById<ViewStub>(R.id.ymnc_srp_item_overflow_menu_stub)
                    .inflate() as MNCOverflowMenu).apply {
                        // The theme is applied only when the menu is first inflated. A reused menu
                        // keeps that first theme even if a later call passes a different theme or
                        // display mode.
                        setTheme(theme, displayMode)

                        holder.overflowMenu = this
                    }

            // Position, product, condition data, listener, bounds and orientation are set again on
            // every bind, whether the menu is new or reused, before it is shown.
            overflowMenu.apply {
                setData(holder.adapterPosition, product, conditionData)

                setOnClickListener(listener)
                matchParentViewBounds(holder.container)
                // Orientation follows the item layout: grid items vs. list items.
                setItemOrientation(holder is MNCGridItemViewHolder)

                show()
            }
        } else {
            // If no menu has been inflated yet, there is nothing to hide. A holder that showed a
            // menu for an earlier product hides it here when the current product has none.
            holder.overflowMenu?.hide()
        }
    }
}
