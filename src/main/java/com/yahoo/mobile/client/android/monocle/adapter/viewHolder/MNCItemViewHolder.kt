/*
 * Looks up every view a product cell can show once, when the holder is built, so binding code
 * reads fields instead of calling findViewById again. Fields typed non-null must exist in each
 * layout used with this holder, because Kotlin checks the platform-typed result and throws at
 * construction if the id is missing. Fields typed nullable are optional and stay null when the
 * layout lacks them. MNCGridItemViewHolder and MNCListItemViewHolder extend it with their own
 * image views.
 */
package com.yahoo.mobile.client.android.monocle.adapter.viewHolder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.constraintlayout.widget.Placeholder
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.yahoo.mobile.client.android.libs.mango.Tag
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.view.MNCLikeButton
import com.yahoo.mobile.client.android.monocle.view.MNCMoreButton
import com.yahoo.mobile.client.android.monocle.view.MNCOverflowButton
import com.yahoo.mobile.client.android.monocle.view.MNCOverflowMenu
import com.yahoo.mobile.client.android.monocle.view.MNCProductTimeLeftView
import com.yahoo.mobile.client.android.monocle.view.ProductConstraintLayout

/**
 * Open so the grid and list holders can share these lookups; view and itemView are the same root,
 * so both lookup styles below search one hierarchy.
 */
open class MNCItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Container layout of all views.
     */
    internal val container: ProductConstraintLayout = itemView.findViewById(R.id.ymnc_srp_item_container)

    /**
     * The six Placeholder fields are required in every layout; a ConstraintLayout Placeholder
     * displays whichever view is assigned to it, so one slot can hold different views.
     */
    @JvmField
    val bottomRightAction: Placeholder = itemView.findViewById(R.id.ymnc_srp_item_placeholder_bottom_right_action)
    @JvmField
    val bottomCenterAction: Placeholder = itemView.findViewById(R.id.ymnc_srp_item_placeholder_bottom_center_action)
    @JvmField
    val centerRightInfo: Placeholder = itemView.findViewById(R.id.ymnc_srp_item_placeholder_center_right_info)
    @JvmField
    val bottomLeftInfo: Placeholder = itemView.findViewById(R.id.ymnc_srp_item_placeholder_bottom_left_info)
    @JvmField
    val bottomCenterInfo: Placeholder = itemView.findViewById(R.id.ymnc_srp_item_placeholder_bottom_center_info)
    @JvmField
    val bottomRightInfo: Placeholder = itemView.findViewById(R.id.ymnc_srp_item_placeholder_bottom_right_info)

    /**
     * Title, subtitle and price texts are required; a layout without any of these ids fails when
     * the holder is created.
     */
    @JvmField
    val subTitle: TextView = itemView.findViewById(R.id.ymnc_srp_item_subtitle)
    @JvmField
    val productName: TextView = itemView.findViewById(R.id.ymnc_srp_item_title)
    @JvmField
    val price1: TextView = itemView.findViewById(R.id.ymnc_srp_item_price1)
    @JvmField
    val priceHint: TextView = itemView.findViewById(R.id.ymnc_srp_item_price_hint)
    @JvmField
    val price2: TextView = itemView.findViewById(R.id.ymnc_srp_item_price2)
    /**
     * From here on, nullable fields mark parts a given layout may omit, so callers must null-check
     * them before binding.
     */
    @JvmField
    val playButton: ImageView? = view.findViewById(R.id.ymnc_srp_item_playbutton)
    @JvmField
    val priorityTag: Tag? = view.findViewById(R.id.ymnc_srp_item_priority)
    @JvmField
    val locationTag: Tag? = view.findViewById(R.id.ymnc_srp_item_location)
    @JvmField
    val promotionTag: Tag? = view.findViewById(R.id.ymnc_srp_item_promo)
    @JvmField
    val storeRating: TextView? = view.findViewById(R.id.ymnc_srp_item_store_rating)
    @JvmField
    val ratingStars: RatingBar? = view.findViewById(R.id.ymnc_srp_item_rating_stars)
    @JvmField
    val ratingCount: TextView? = view.findViewById(R.id.ymnc_srp_item_rating_count)
    @JvmField
    val sourceButton: TextView? = view.findViewById(R.id.ymnc_srp_item_source_button)


    /**
     * view of product source name
     */
    @JvmField
    val productSource: TextView? = view.findViewById(R.id.ymnc_srp_item_product_source)

    /**
     * view of source name of source switch
     */
    @JvmField
    val crossPropertySource: TextView? = view.findViewById(R.id.ymnc_srp_item_cross_property_source)


    @JvmField
    val likeCount: TextView? = view.findViewById(R.id.ymnc_srp_item_like_count)
    /**
     * The subclasses pass likeButton to setClickableViews only when it is non-null.
     */
    @JvmField
    val likeButton: MNCLikeButton? = view.findViewById(R.id.ymnc_srp_item_like_button)
    @JvmField
    val bidCount: TextView? = view.findViewById(R.id.ymnc_srp_item_bid_count)

    @JvmField
    val tags: FlexboxLayout? = view.findViewById(R.id.ymnc_srp_item_tags)
    @JvmField
    val timeLeft: MNCProductTimeLeftView? = view.findViewById(R.id.ymnc_srp_item_time_left)
    @JvmField
    val infoTxt: TextView? = view.findViewById(R.id.ymnc_srp_item_info_txt)

    /**
     * main picture top tag image
     */
    @JvmField
    val topTagImg: ImageView? = view.findViewById(R.id.ymnc_srp_item_top_img_tag)

    /**
     * main picture mask text, styled like sold out tag
     */
    @JvmField
    val soldOutMaskText: TextView? = view.findViewById(R.id.ymnc_srp_item_mask_text)

    /**
     * more button of the cell
     */
    @JvmField
    val moreButton: MNCMoreButton? = view.findViewById(R.id.ymnc_srp_item_more_button)

    /**
     * main picture bottom right as option
     */
    @JvmField
    val bottomRightButton: View? = view.findViewById(R.id.ymnc_srp_tag_bottom_right_button)

    /**
     * Not looked up from the layout; it starts null and is the only mutable field here, left for
     * other code to assign.
     */
    @JvmField
    var overflowMenu: MNCOverflowMenu? = null

    @JvmField
    val customButtonContainer: ViewGroup? = view.findViewById(R.id.ymnc_srp_item_custom_button_container)

    @JvmField
    val overflowButton: MNCOverflowButton? = view.findViewById(R.id.ymnc_srp_item_overflow_button)

}
