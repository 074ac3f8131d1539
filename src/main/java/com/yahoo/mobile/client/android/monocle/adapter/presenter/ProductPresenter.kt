/*
 * Binds a whole product list item by running one sub-presenter per section over the view holder,
 * each fed from its own part of MNCProductPresentSpec. Image, title, price, bottom action, ads and
 * bottom info bind on every call, and the sold-out mask and custom tags bind whenever the holder
 * has those views. The remaining sections bind only when their spec is non-null, and several also
 * need the holder to have the matching view. A new sub-presenter is built for each section on each
 * call.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.widget.ImageView
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.yahoo.mobile.client.android.libs.mango.Tag
import com.yahoo.mobile.client.android.monocle.adapter.viewHolder.MNCItemViewHolder
import com.yahoo.mobile.client.android.monocle.view.MNCMoreButton
import com.yahoo.mobile.client.android.monocle.view.MNCProductTimeLeftView

internal class ProductPresenter(private val spec: MNCProductPresentSpec) {
    /**
     * When a section is skipped because its spec or view is null, this method does not touch that
     * view, so the view keeps whatever state it had before the call.
     */
    fun bindTo(holder: MNCItemViewHolder) {

        // *************************************
        // ********** Always visible ***********
        // *************************************

        // Image & Overlays
        ProductImagePresenter(spec.imageSpec).bindTo(holder)

        // Product Title
        ProductTitlePresenter(spec.titleSpec).bindTo(holder.productName)

        // Price 1 / Price 2
        ProductPricePresenter(spec.priceSpec).bindTo(holder.price1, holder.price2, holder.priceHint)

        // *************************************
        // ********** Conditional ***********
        // *************************************

        // 完售區塊
        holder.soldOutMaskText?.let { soldOutMaskText ->
            ProductMaskPresenter(spec.maskSpec).bindTo(soldOutMaskText)
        }

        // Bottom action
        ProductBottomActionPresenter(spec.bottomActionSpec).bindTo(holder)

        // Ad Tag
        ProductAdsPresenter(spec.adsSpec).bindTo(holder)

        // Custom Tags
        holder.tags?.let { tags ->
            ProductTagListPresenter(spec.tagListSpec).bindTo(tags)
        }

        // *************************************
        // ********** Customizable Bottom ***********
        // *************************************

        ProductBottomInfoPresenter(spec.bottomInfoSpec).bindTo(holder)

        // Sections from here on are optional in the spec. Those that take the whole holder need
        // only their spec, while those that take one view also need that view to exist on the
        // holder.
        spec.subTitleSpec?.let {
            ProductSubTitlePresenter(it).bindTo(holder)
        }

        // Both the holder's more button and the spec must be non-null; if either is missing, the
        // section is skipped.
        holder.moreButton?.let { moreButton ->
            spec.moreButtonSpec?.let {
                ProductMoreButtonPresenter(it).bindTo(moreButton)
            }
        }

        spec.likeButtonSpec?.let {
            ProductLikeButtonPresenter(it).bindTo(holder)
        }

        spec.likeCountSpec?.let {
            ProductLikeCountPresenter(it).bindTo(holder)
        }

        // *************************************
        // ********** Customizable Others ***********
        // *************************************
        holder.topTagImg?.let { topTagImg ->
            spec.topTagSpec?.let {
                ProductTopTagPresenter(it).bindTo(topTagImg)
            }
        }

        // The whole holder is passed so ProductPlayButtonPresenter can choose between the grid
        // image indicator and the standalone play button.
        spec.playButtonSpec?.let {
            ProductPlayButtonPresenter(it).bindTo(holder)
        }

        holder.sourceButton?.let {  sourceButton ->
            spec.sourceButtonSpec?.let {
                ProductSourceButtonPresenter(it).bindTo(sourceButton)
            }
        }

        // Bound against the whole holder, so only the spec decides whether this section runs.
        spec.crossPropertySourceSpec?.let {
            ProductCrossPropertySourcePresenter(it).bindTo(holder)
        }

        holder.locationTag?.let { tag ->
            spec.locationSpec?.let {
                ProductLocationPresenter(it).bindTo(tag)
            }
        }

        spec.ratingSpec?.let {
            ProductRatingPresenter(it).bindTo(holder)
        }

        holder.bidCount?.let { view ->
            spec.bidCountSpec?.let {
                ProductBidCountPresenter(it).bindTo(view)
            }
        }

        holder.promotionTag?.let { tag ->
            spec.promotionTagSpec?.let {
                ProductPromotionTagPresenter(it).bindTo(tag)
            }
        }

        // Sold quantity is written into the holder's info text view, so it binds only when that
        // view exists.
        holder.infoTxt?.let { infoText ->
            spec.soldQuantitySpec?.let {
                ProductSoldQuantityPresenter(it).bindTo(infoText)
            }
        }

        // Time Left
        holder.timeLeft?.let { timeLeft ->
            spec.timeLeftSpec?.let {
                ProductTimeLeftPresenter(it).bindTo(timeLeft)
            }
        }
    }
}
