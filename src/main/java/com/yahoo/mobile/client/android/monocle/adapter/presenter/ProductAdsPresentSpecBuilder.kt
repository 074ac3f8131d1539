/*
 * Chooses the ad styling for a product row from the app property fixed at construction, handing
 * the work to one per-property builder and falling back to an empty spec for other properties.
 * Each builder reads the product's ad flags, treating a missing ad as no flags. From backfill it
 * derives either a card colour or a drawable, plus an optional priority tag. The result goes to
 * ProductAdsPresenter, which applies whichever fields are non-null.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.graphics.Color
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.isSas
import com.yahoo.mobile.client.android.monocle.model.isShopping

internal class ProductAdsPresentSpecBuilder(private val property: MNCAppProperty, theme: MNCTheme) {
    /**
     * A new builder is created on each call, so the spec follows the product's current ad state.
     * Properties outside the four listed get ProductAdsPresentSpec() with every field null.
     */
    fun build(product: MNCProduct): ProductAdsPresentSpec = when (property) {
        MNCAppProperty.Sas -> SasSpecBuilder(product).build()
        MNCAppProperty.Store -> StoreSpecBuilder(product).build()
        MNCAppProperty.Auction -> AuctionSpecBuilder(product).build()
        MNCAppProperty.HkAuction -> HkAuctionSpecBuilder(product).build()
        else -> ProductAdsPresentSpec()
    }

    class StoreSpecBuilder(private val product: MNCProduct) {
        fun build(): ProductAdsPresentSpec {
            // A null ad leaves all three flags false, which gives a plain white card or the plain
            // backfill drawable, and no tag.
            val ad = product.ad
            val isHighlighted = ad?.isHighlight == true
            val isTopAd = ad?.isTopAD == true
            val isAd = ad?.isAD == true

            // The colour and drawable below never coexist. A non-backfill product always gets a
            // colour and no drawable, and a backfill product always gets a drawable and no colour.
            // For example, a highlighted backfill item yields the ads-cell drawable and a null
            // colour.
            val highlightBgColor = when {
                !product.isBackfill && isHighlighted -> color(R.color.ymnc_item_highlight)
                !product.isBackfill && !isHighlighted -> Color.WHITE
                else -> null
            }
            val highlightBgDrawableResId = when {
                product.isBackfill && isHighlighted -> R.drawable.ymnc_item_backfill_cell_ads_bg
                product.isBackfill && !isHighlighted -> R.drawable.ymnc_item_backfill_cell_bg
                else -> null
            }
            // Top ad is tested first, so a product flagged as both top ad and ad gets the priority
            // label on the priority background. A plain ad gets white hot-label text on the
            // location background colour.
            val priorityTagSpec = when {
                isTopAd -> TagSpec(1, color(R.color.ymnc_srp_tag_priority_txt_color),
                        string(R.string.ymnc_item_priority), filledColor = color(R.color.ymnc_srp_tag_priority_bg_color))
                isAd -> TagSpec(1, Color.WHITE, string(R.string.ymnc_item_priority_hot),
                        filledColor = color(R.color.ymnc_srp_tag_location_bg_color))
                else -> null
            }

            return ProductAdsPresentSpec(highlightBgColor = highlightBgColor, highlightBgDrawableResId = highlightBgDrawableResId,
                    priorityTagSpec = priorityTagSpec)
        }

    }

    /**
     * Background rules match StoreSpecBuilder; only the tag labels differ.
     */
    inner class AuctionSpecBuilder(private val product: MNCProduct) {
        fun build(): ProductAdsPresentSpec {
            val ad = product.ad
            val isHighlighted = ad?.isHighlight == true
            val isTopAd = ad?.isTopAD == true
            val isAd = ad?.isAD == true

            val highlightBgColor = when {
                !product.isBackfill && isHighlighted -> color(R.color.ymnc_item_highlight)
                !product.isBackfill && !isHighlighted -> Color.WHITE
                else -> null
            }
            val highlightBgDrawableResId = when {
                product.isBackfill && isHighlighted -> R.drawable.ymnc_item_backfill_cell_ads_bg
                product.isBackfill && !isHighlighted -> R.drawable.ymnc_item_backfill_cell_bg
                else -> null
            }
            // Here a top ad shows the super label and a plain ad the priority label, both on the
            // priority background colour but with different text colours.
            val priorityTagSpec = when {
                isTopAd -> TagSpec(1, color(R.color.ymnc_srp_tag_priority_txt_color),
                        string(R.string.ymnc_item_priority_super), filledColor = color(R.color.ymnc_srp_tag_priority_bg_color))
                isAd -> TagSpec(1, Color.WHITE, string(R.string.ymnc_item_priority),
                        filledColor = color(R.color.ymnc_srp_tag_priority_bg_color))
                else -> null
            }

            return ProductAdsPresentSpec(highlightBgColor = highlightBgColor, highlightBgDrawableResId = highlightBgDrawableResId,
                    priorityTagSpec = priorityTagSpec)
        }
    }

    /**
     * Same background rules again; only the tag handling below differs.
     */
    inner class HkAuctionSpecBuilder(private val product: MNCProduct) {
        fun build(): ProductAdsPresentSpec {
            val ad = product.ad
            val isHighlighted = ad?.isHighlight == true
            val isTopAd = ad?.isTopAD == true
            val isAd = ad?.isAD == true

            val highlightBgColor = when {
                !product.isBackfill && isHighlighted -> color(R.color.ymnc_item_highlight)
                !product.isBackfill && !isHighlighted -> Color.WHITE
                else -> null
            }
            val highlightBgDrawableResId = when {
                product.isBackfill && isHighlighted -> R.drawable.ymnc_item_backfill_cell_ads_bg
                product.isBackfill && !isHighlighted -> R.drawable.ymnc_item_backfill_cell_bg
                else -> null
            }
            // Top ads and regular ads share the same tag here
            val priorityTagSpec = when {
                isTopAd || isAd -> TagSpec(1, color(R.color.ymnc_srp_tag_priority_txt_color),
                        string(R.string.ymnc_item_priority_super), filledColor = color(R.color.ymnc_srp_tag_priority_bg_color))
                else -> null
            }

            return ProductAdsPresentSpec(highlightBgColor = highlightBgColor, highlightBgDrawableResId = highlightBgDrawableResId,
                    priorityTagSpec = priorityTagSpec)
        }
    }

    class SasSpecBuilder(private val product: MNCProduct) {
        /**
         * Shopping is checked before Sas, so a product matching both gets the shopping spec. A Sas
         * product reuses the store rules, and a product matching neither makes build throw
         * IllegalStateException with its property in the message.
         */
        fun build(): ProductAdsPresentSpec {
            return when {
                product.isShopping() -> buildShoppingSpec()
                product.isSas() -> StoreSpecBuilder(product).build()
                else -> throw IllegalStateException("Unsupported property '${product.property}'")
            }
        }

        /**
         * Same background rules as the store builder, but there is never a priority tag, whatever
         * the ad flags say.
         */
        private fun buildShoppingSpec(): ProductAdsPresentSpec {
            val ad = product.ad
            val isHighlighted = ad?.isHighlight == true

            val highlightBgColor = when {
                !product.isBackfill && isHighlighted -> color(R.color.ymnc_item_highlight)
                !product.isBackfill && !isHighlighted -> Color.WHITE
                else -> null
            }
            val highlightBgDrawableResId = when {
                product.isBackfill && isHighlighted -> R.drawable.ymnc_item_backfill_cell_ads_bg
                product.isBackfill && !isHighlighted -> R.drawable.ymnc_item_backfill_cell_bg
                else -> null
            }

            return ProductAdsPresentSpec(highlightBgColor = highlightBgColor, highlightBgDrawableResId = highlightBgDrawableResId)
        }
    }
}
