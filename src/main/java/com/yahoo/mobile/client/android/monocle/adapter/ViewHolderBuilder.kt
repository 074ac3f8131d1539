/*
 * Builds the RecyclerView view holders for search result cells, choosing a layout by display mode
 * (List or Grid) and, for product cells, customizing the inflated view before wrapping it. Some
 * holders receive the parent and build their own view, others get a view inflated here from a list
 * or grid layout. Product and cross-property cells pass through applyItemTheme, which inflates
 * only the ViewStubs the item theme enables and attaches optional decorator views, with
 * inflateStub handling each stub. The constructor's theme supplies the item themes, the play
 * button background and the image indicator styling.
 */
package com.yahoo.mobile.client.android.monocle.adapter

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCItemTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.createPlayButtonBackground
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.AttributeDdViewHolder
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
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.PromotionDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.RelatedStoreDdViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SmartCollectionDd1xViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SmartCollectionDd2xViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SmartCollectionDd3xViewHolder
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.SmartCollectionDd4xViewHolder
import com.yahoo.mobile.client.android.monocle.fragment.utils.IMNCSearchItemDecorator
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.util.inflate
import com.yahoo.mobile.client.android.monocle.view.MNCRecyclerViewIndicator

/**
 * Builder of view holders.
 */
class ViewHolderBuilder(private val theme: MNCTheme) {
    /**
     * These holders take the parent and create their own view, so no layout or theme is chosen
     * here.
     */
    fun createAttributeDdViewHolder(parent: ViewGroup): AttributeDdViewHolder {
        return AttributeDdViewHolder(parent)
    }

    /**
     * The when is used as a return value with no else branch, so it must cover every display mode;
     * a new mode must get a branch here and in the other mode-based builders.
     */
    fun createCampaignDdViewHolder(parent: ViewGroup, displayMode: MNCDisplayMode): CampaignDdViewHolder {
        return when (displayMode) {
            MNCDisplayMode.List -> CampaignDdViewHolder(R.layout.ymnc_dd_campaign_list.inflate(parent, false))
            MNCDisplayMode.Grid -> CampaignDdViewHolder(R.layout.ymnc_dd_campaign_grid.inflate(parent, false))
        }
    }

    fun createCouponDdViewHolder(parent: ViewGroup, displayMode: MNCDisplayMode): CouponDdViewHolder {
        return when (displayMode) {
            MNCDisplayMode.List -> CouponDdViewHolder(R.layout.ymnc_dd_coupon_list.inflate(parent, false))
            MNCDisplayMode.Grid -> CouponDdViewHolder(R.layout.ymnc_dd_coupon_grid.inflate(parent, false))
        }
    }

    fun createEventBannerViewHolder(parent: ViewGroup): EventBannerViewHolder {
        return EventBannerViewHolder(parent)
    }

    fun createEventDdViewHolder(parent: ViewGroup, displayMode: MNCDisplayMode): EventDdViewHolder {
        return when (displayMode) {
            MNCDisplayMode.List -> EventDdViewHolder(R.layout.ymnc_dd_event_list.inflate(parent, false))
            MNCDisplayMode.Grid -> EventDdViewHolder(R.layout.ymnc_dd_event_grid.inflate(parent, false))
        }
    }

    fun createKeywordDdViewHolder(parent: ViewGroup): KeywordDdViewHolder {
        return KeywordDdViewHolder(parent)
    }

    fun createMerchantDdViewHolder(parent: ViewGroup): MerchantDdViewHolder {
        return MerchantDdViewHolder(parent)
    }

    fun createMerchantDdViewHolderV2(parent: ViewGroup): MerchantDdViewHolderV2 {
        return MerchantDdViewHolderV2(parent)
    }

    /**
     * Takes no display mode, so a cross-property cell always uses the grid layout, the grid item
     * theme and a grid holder.
     */
    fun createCrossPropertyViewHolder(parent: ViewGroup): MNCGridItemViewHolder {
        val view = R.layout.ymnc_listitem_srp_cross_property_backfill_cell.inflate(parent, false).apply {
            applyItemTheme(itemTheme = theme.gridItemTheme)
        }
        return MNCGridItemViewHolder(view)
    }

    /**
     * The item theme is applied when the holder is created, so each cell inflates its stubs once;
     * a null itemDecorator adds no bottom-right or image top-right custom view.
     */
    fun createProductViewHolder(parent: ViewGroup, displayMode: MNCDisplayMode, itemDecorator: IMNCSearchItemDecorator? = null): MNCItemViewHolder {
        return when (displayMode) {
            MNCDisplayMode.List -> {
                val view = R.layout.ymnc_listitem_srp_list_common.inflate(parent, false).apply {
                    applyItemTheme(itemTheme = theme.listItemTheme, itemDecorator = itemDecorator)
                }
                MNCListItemViewHolder(view)
            }
            MNCDisplayMode.Grid -> {
                val view = R.layout.ymnc_listitem_srp_grid_common.inflate(parent, false).apply {
                    applyItemTheme(itemTheme = theme.gridItemTheme, itemDecorator = itemDecorator)
                }
                MNCGridItemViewHolder(view)
            }
        }
    }

    fun createPromotionDdViewHolder(parent: ViewGroup, displayMode: MNCDisplayMode): PromotionDdViewHolder {
        return when (displayMode) {
            MNCDisplayMode.List -> PromotionDdViewHolder(R.layout.ymnc_dd_promotion_list.inflate(parent, false))
            MNCDisplayMode.Grid -> PromotionDdViewHolder(R.layout.ymnc_dd_promotion_grid.inflate(parent, false))
        }
    }

    fun createRelatedStoreDDViewHolder(parent: ViewGroup, displayMode: MNCDisplayMode): RelatedStoreDdViewHolder {
        return when (displayMode) {
            MNCDisplayMode.List -> RelatedStoreDdViewHolder(R.layout.ymnc_dd_related_store_list.inflate(parent, false))
            MNCDisplayMode.Grid -> RelatedStoreDdViewHolder(R.layout.ymnc_dd_related_store_grid.inflate(parent, false))
        }
    }

    /**
     * Tag counts 1 to 3 map to their own holders, and any other value, including 0, negatives and
     * anything above 4, falls through to the 4x holder; for example, tagCount 7 in Grid gives
     * SmartCollectionDd4xViewHolder with the x4 grid layout.
     */
    fun createSmartCollectionDDViewHolder(parent: ViewGroup, displayMode: MNCDisplayMode, tagCount: Int): RecyclerView.ViewHolder {
        return when (displayMode) {
            MNCDisplayMode.List -> when (tagCount) {
                // Unlike the other builders, these holders receive a layout id and the parent
                // rather than an inflated view.
                1 -> SmartCollectionDd1xViewHolder(R.layout.ymnc_dd_smart_collection_x1_list, parent)
                2 -> SmartCollectionDd2xViewHolder(R.layout.ymnc_dd_smart_collection_x2_list, parent)
                3 -> SmartCollectionDd3xViewHolder(R.layout.ymnc_dd_smart_collection_x3_list, parent)
                else -> SmartCollectionDd4xViewHolder(R.layout.ymnc_dd_smart_collection_x4_list, parent)
            }
            MNCDisplayMode.Grid -> when (tagCount) {
                1 -> SmartCollectionDd1xViewHolder(R.layout.ymnc_dd_smart_collection_x1_grid, parent)
                2 -> SmartCollectionDd2xViewHolder(R.layout.ymnc_dd_smart_collection_x2_grid, parent)
                3 -> SmartCollectionDd3xViewHolder(R.layout.ymnc_dd_smart_collection_x3_grid, parent)
                else -> SmartCollectionDd4xViewHolder(R.layout.ymnc_dd_smart_collection_x4_grid, parent)
            }
        }
    }

    /**
     * Must run once on a freshly inflated cell, because each inflated ViewStub leaves the
     * hierarchy and a second lookup of its id would not find a stub. Stubs inflated as GONE exist
     * but stay hidden, while those inflated as VISIBLE show at once.
     */
    private fun View.applyItemTheme(itemTheme: MNCItemTheme, itemDecorator: IMNCSearchItemDecorator? = null)  {
        if (itemTheme.showPlayButton) {
            // The play button gets a bitmap background built from the builder's theme, not from
            // the item theme.
            val playButtonView = inflateStub(R.id.ymnc_srp_item_playbutton_stub, View.GONE)
            playButtonView.background = BitmapDrawable(resources, createPlayButtonBackground(theme))
        }
        if (itemTheme.showPriorityTag) {
            inflateStub(R.id.ymnc_srp_item_priority_stub, View.GONE)
        }
        if (itemTheme.showLocationTag) {
            inflateStub(R.id.ymnc_srp_item_location_stub, View.GONE)
        }
        if (itemTheme.showPromoTag) {
            inflateStub(R.id.ymnc_srp_item_promo_stub, View.GONE)
        }
        // The subtitle is a plain view, not a stub: when enabled it is INVISIBLE, which keeps its
        // layout space, and otherwise GONE, which removes it from layout.
        findViewById<View>(R.id.ymnc_srp_item_subtitle).apply { visibility = if (itemTheme.showSubTitle) View.INVISIBLE else View.GONE }
        if (itemTheme.showStoreRating) {
            inflateStub(R.id.ymnc_srp_item_store_rating_stub, View.VISIBLE)
        }
        if (itemTheme.showRatingStar) {
            inflateStub(R.id.ymnc_srp_item_rating_stars_stub, View.VISIBLE)
        }
        if (itemTheme.showRatingCount) {
            inflateStub(R.id.ymnc_srp_item_rating_count_stub, View.VISIBLE)
        }
        if (itemTheme.showOverflowButton) {
            inflateStub(R.id.ymnc_srp_item_overflow_stub, View.GONE)
        }
        // Records whether the decorator supplied a bottom-right view, so the like button and like
        // count below can be skipped for that slot.
        var bottomRightView: View? = null
        itemDecorator?.bottomRightViewFactory?.let {
            val container = findViewById<ConstraintLayout>(R.id.ymnc_srp_item_container)
            val view = it.createView(container)
            bottomRightView = view

            // A fixed id lets other code and layout constraints find the custom view by the same
            // id whichever factory created it.
            view.id = R.id.ymnc_srp_tag_bottom_right_button
            container.addView(view)
        }

        // Relies on the decorator block above having run first: with a custom bottom-right view,
        // neither the like button nor the like count stub is inflated, even if the item theme
        // enables them.
        if (itemTheme.showLikeButton && bottomRightView == null) {
            inflateStub(R.id.ymnc_srp_item_like_stub, View.VISIBLE)
        }
        if (itemTheme.showLikeCount && bottomRightView == null) {
            inflateStub(R.id.ymnc_srp_item_like_count_stub, View.GONE)
        }
        if (itemTheme.showBidCount) {
            inflateStub(R.id.ymnc_srp_item_bid_count_stub, View.VISIBLE)
        }
        if (itemTheme.showSoldOutAction) {
            inflateStub(R.id.ymnc_srp_item_more_button_stub, View.GONE)
        }
        if (itemTheme.showSourceButton) {
            inflateStub(R.id.ymnc_srp_item_source_button_stub, View.GONE)
        }
        if (itemTheme.showProductSource) {
            inflateStub(R.id.ymnc_srp_item_product_source_stub, View.GONE)
        }
        if (itemTheme.showCrossPropertySource) {
            inflateStub(R.id.ymnc_srp_item_cross_property_source_stub, View.GONE)
        }
        if (itemTheme.showTimeLeft) {
            inflateStub(R.id.ymnc_srp_item_time_left_stub, View.GONE)
        }
        if (itemTheme.showSoldQuantity) {
            inflateStub(R.id.ymnc_srp_item_info_txt_stub, View.GONE)
        }
        // Multi-image cells show a horizontal image RecyclerView paged by PagerSnapHelper, with an
        // indicator that is themed before it is linked to that RecyclerView.
        if (itemTheme.showMultiImages) {
            val recyclerViewIndicator = findViewById<MNCRecyclerViewIndicator>(R.id.ymnc_srp_item_image_indicator)
            val recyclerView = findViewById<RecyclerView>(R.id.ymnc_srp_item_images)
            (recyclerView.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                it.dimensionRatio = itemTheme.imageDimensionRatio
                // Reassigning layoutParams makes the view request a new layout with the changed
                // ratio.
                recyclerView.layoutParams = it
            }
            PagerSnapHelper().attachToRecyclerView(recyclerView)
            recyclerViewIndicator.setTheme(theme)
            recyclerViewIndicator.setupWithRecyclerView(recyclerView)
        }
        if (itemTheme.showFastDelivery) {
            inflateStub(R.id.ymnc_srp_item_top_img_tag_stub, View.GONE)
        }

        // The image top-right view goes into a FrameLayout container instead of the
        // ConstraintLayout used for the bottom-right view.
        itemDecorator?.imageTopRightViewFactory?.let {
            val container = findViewById<FrameLayout>(R.id.ymnc_srp_item_custom_button_container)
            val view = it.createView(container)

            // Adding the view first ensures it has layout params from the container, as
            // FrameLayout's generated params are margin params, before they are cast and edited.
            container.addView(view)
            val marginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            // Zeroing all four margins overrides any margins the factory set, so the view sits
            // flush in the container.
            marginLayoutParams.leftMargin = 0
            marginLayoutParams.rightMargin = 0
            marginLayoutParams.topMargin = 0
            marginLayoutParams.bottomMargin = 0
            view.layoutParams = marginLayoutParams
        }
    }

    /**
     * Finds the stub by id, inflates it in place of the stub and returns the inflated view with
     * the given visibility applied. Calling it twice for the same id fails, because the stub no
     * longer exists after the first inflation.
     */
    private fun View.inflateStub(stubId: Int, visibility: Int): View {
        val stub = findViewById<ViewStub>(stubId)
        return stub.inflate().apply { this.visibility = visibility }
    }
}
