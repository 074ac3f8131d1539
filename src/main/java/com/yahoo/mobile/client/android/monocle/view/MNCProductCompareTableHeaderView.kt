/*
 * Shows one product's image, title, price and mask in a compare table header, and keeps its like
 * button in step with LikeStateManager. setData stores the product and binds the views. The
 * product's id then keys three things: registration on attach, unregistration on detach, and the
 * filter in onLikeStateChanged. Registration happens only in onAttachedToWindow, so it uses
 * whatever product setData had stored by that time.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.fragment.ProductCompareHeader
import com.yahoo.mobile.client.android.monocle.manager.LikeStateManager
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

import kotlin.jvm.JvmOverloads

/**
 * A view contains product image, title, price, and buttons for product compare table.
 */
class MNCProductCompareTableHeaderView
@JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LikeStateManager.OnLikeStateChangedListener {

    private val productImage: MNCUriImageView
    private val maskView: TextView
    private val titleView: TextView
    private val priceView: TextView
    private val closeButton: ImageButton
    private val likeButton: MNCLikeButton

    // Null until setData runs; every like-related path checks it and does nothing while it is
    // null.
    private var product: MNCProduct? = null

    init {
        View.inflate(context, R.layout.ymnc_view_product_compare_table_header, this)
        productImage = findViewById(R.id.ymnc_table_header_product_image)
        maskView = findViewById(R.id.ymnc_table_header_product_mask)
        titleView = findViewById(R.id.ymnc_table_header_product_title)
        priceView = findViewById(R.id.ymnc_table_header_product_price)
        closeButton = findViewById(R.id.ymnc_table_header_close_button)
        likeButton = findViewById(R.id.ymnc_table_header_like_button)

        // Clicks before setData are ignored because product is still null; otherwise the button's
        // current isLiked value is sent, keyed by the product id.
        likeButton.setOnClickListener {
            product?.let { product ->
                LikeStateManager.updateLikeState(product.id, product, likeButton.isLiked)
            }
        }
    }

    // Exposes the close and like buttons so a caller can attach its own handling; arrayOf builds a
    // new array on each read.
    val clickableViews: Array<View>
        get() = arrayOf(closeButton, likeButton)

    val isLiked: Boolean
        get() = likeButton.isLiked

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registers before loading, so that a state delivered by the load can reach this view
        // through onLikeStateChanged.
        product?.let { product ->
            LikeStateManager.registerListener(product.id, this)
            LikeStateManager.loadLikeState(product.id, product)
        }
    }

    override fun onDetachedFromWindow() {
        // Unregisters under the current product's id before the superclass detach runs.
        product?.let {
            LikeStateManager.unregisterListener(it.id, this)
        }
        super.onDetachedFromWindow()
    }

    override fun onLikeStateChanged(stateId: String, isLiked: Boolean) {
        // Events for other ids are dropped; with no product, the null id never equals stateId, so
        // all events are dropped.
        if (product?.id != stateId) {
            return
        }
        likeButton.setLiked(isLiked)
    }

    // Stores the product for the like logic, loads its default image and sets the title, then lets
    // the header's presenters bind the price and mask text.
    fun setData(data: ProductCompareHeader) {
        this.product = data.product
        val product = data.product
        productImage.loadImage(product.defaultImageUrl)
        titleView.text = product.title
        data.pricePresenter.bindTo(priceView)
        data.maskPresenter.bindTo(maskView)
    }

}
