package com.yahoo.mobile.client.android.monocle.view

import android.util.AttributeSet
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.manager.LikeStateManager
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import android.content.Context

/**
 * A layout responsible for a Product's Like operations.
 *
 * The layout manages its **[MNCLikeButton]**'s state by itself, no need to worry about state management.
 * The button is looked up by the id given in the `productLikeButtonId` attribute.
 *
 * For setting up data, call [setData] every time you bind your view.
 */

class ProductConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr),
    LikeStateManager.OnLikeStateChangedListener {


    private var product: MNCProduct? = null

    @IdRes
    private var likeButtonId: Int = 0

    // Looked up on first use; clicking it pushes the new like state to LikeStateManager
    private val likeButton by lazy {
        // The lookup runs once, on first access; with no child of that id it stays null and no
        // click handler is set.
        findViewById<MNCLikeButton>(likeButtonId)?.apply {
            setOnClickListener {
                // Clicks before setData are ignored.
                product?.let { product ->
                    LikeStateManager.updateLikeState(
                        product.id,
                        product,
                        isLiked
                    )
                }
            }
        }
    }

    init {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.ProductConstraintLayout
        ).apply {
            try {
                likeButtonId = getResourceId(
                    R.styleable.ProductConstraintLayout_productLikeButtonId,
                    0
                )
                // A missing productLikeButtonId attribute fails construction here, so a 0 id never
                // reaches findViewById.
                if (likeButtonId == 0) throw IllegalStateException("productLikeButtonId is invalid")

            } finally {
                // In finally so the TypedArray is recycled even when the check above throws.
                recycle()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Looks the button up now, so its click handler is set before the first tap.
        likeButton
        product?.let {
            LikeStateManager.registerListener(it.id, this)
            // Registers before loading so a state delivered by loadLikeState reaches this view.
            LikeStateManager.loadLikeState(it.id, it)
        }
    }

    override fun onDetachedFromWindow() {
        product?.let {
            LikeStateManager.unregisterListener(it.id, this)
        }
        super.onDetachedFromWindow()
    }

    override fun onLikeStateChanged(stateId: String, isLiked: Boolean) {
        // Only the current product's state is applied.
        if (stateId != product?.id) return
        likeButton?.setLiked(isLiked)
    }

    /**
     * This stores the product; registering and loading happen in onAttachedToWindow, or here when already attached.
     */
    fun setData(product: MNCProduct) {
        if (isAttachedToWindow) this.product?.let { LikeStateManager.unregisterListener(it.id, this) }
        this.product = product
        if (isAttachedToWindow) {
            LikeStateManager.registerListener(product.id, this)
            LikeStateManager.loadLikeState(product.id, product)
        }
    }
}
