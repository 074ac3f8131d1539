/*
 * Lays out photos as weighted cells of a six-by-six GridLayout. Callers pass image URLs directly,
 * or dimension lists that are reduced to each entry's max-width image URL. applyPhotoUrls asks
 * PhotoBlockController for an array of PhotoBlockDesc cells, chosen by photo count and
 * orientation. It then grows or shrinks the child views to that many, gives each child layout
 * params from its cell, and loads the image. The padding read at construction becomes the gap
 * between neighbouring cells.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import androidx.gridlayout.widget.GridLayout
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCImageDimensions

/**
 * PhotoBlock is a custom view that arranges a list of photos in a block in different layouts.
 */
class PhotoBlock @JvmOverloads constructor(context: Context,
                                           attrs: AttributeSet? = null,
                                           defStyle: Int = 0) : GridLayout(context, attrs, defStyle) {

    /**
     * Gap in pixels between cells, from the drawablePadding attribute; 0 when the attribute is
     * absent.
     */
    private var padding = 0

    init {
        // Drawable Padding
        val ta = context.obtainStyledAttributes(attrs, R.styleable.PhotoBlock, defStyle, 0)
        try {
            padding = ta.getDimensionPixelSize(R.styleable.PhotoBlock_android_drawablePadding, 0)
        } finally {
            // Recycling in finally returns the TypedArray even if reading the dimension throws.
            ta.recycle()
        }
    }


    /**
     * Update the view with the given photos.
     */
    private fun applyPhotoUrls(imageList: List<String>, isLandscape: Boolean) {
        // The layout can have fewer cells than URLs: five URLs pick a four-cell layout, so only
        // the first four load. An empty list picks the one-cell layout.
        val selectedLayout = PhotoBlockController.selectLayout(imageList, isLandscape)

        // add or remove children to match the layout
        if (selectedLayout.size > childCount) {
            // Existing children are reused, and only the difference in count is added, so repeated
            // calls keep earlier views.
            while (childCount != selectedLayout.size) {
                addView(MNCUriImageView(context))
            }
        } else if (selectedLayout.size < childCount) {
            while (childCount != selectedLayout.size) {
                // Removing from the end keeps children 0 to n-1 in place for the indexed loop
                // below.
                removeView(getChildAt(childCount - 1))
            }
        }

        // load images now
        for (i in selectedLayout.indices) {
            val desc = selectedLayout[i]
            // The cast assumes every child is an MNCUriImageView, like the ones added above.
            val childView = getChildAt(i) as MNCUriImageView
            val gridLayoutParams = desc.createLayoutParams(padding)

            childView.scaleType = ImageView.ScaleType.CENTER_CROP
            childView.layoutParams = gridLayoutParams

            // Non-empty lists are never shorter than their layout (1→1, 2→2, 3→3, 4 or more→4), so
            // imageList[i] stays in bounds. The empty list's single cell loads null instead.
            if (imageList.isNotEmpty()) {
                childView.loadImage(imageList[i])
            } else {
                childView.loadImage(null)
            }
        }
    }


    fun setPhotoUrls(imageUrls: List<String>, isLandscape: Boolean = true) {
        applyPhotoUrls(imageUrls, isLandscape)
    }

    /**
     * An empty input returns early and leaves the current children and images untouched. Non-empty
     * input whose entries yield no URL still reaches applyPhotoUrls as an empty list and shows one
     * null image.
     */
    fun setPhotos(imagesDimensions: List<MNCImageDimensions>, isLandscape: Boolean = true) {
        // make sure the image list is not empty
        if (imagesDimensions.isEmpty()) {
            return
        }

        // use the max width image of each dimension
        applyPhotoUrls(extractImageUrls(imagesDimensions), isLandscape)
    }


    /**
     * Extract image URLs from each [MNCImageDimensions] items.
     */
    private fun extractImageUrls(imagesDimensions: List<MNCImageDimensions>): List<String> {
        val imageUrls = mutableListOf<String>()
        for (dimensions: MNCImageDimensions in imagesDimensions) {
            // Entries without a max-width image or URL are skipped, so the result can be shorter
            // than the input.
            dimensions.getMaxWidthImage()?.url?.let {
                imageUrls.add(it)
            }
        }
        return imageUrls
    }


    /**
     * PhotoBlockController is responsible to select proper layout based on the given photos.
     */
    private object PhotoBlockController {
        /**
         * Each descriptor reads as startCol, startRow, sizeCol, sizeRow on a six-by-six grid.
         */
        private val singleLayout = arrayOf(PhotoBlockDesc(0, 0, 6, 6))
        private val twoColumnLayout = arrayOf(PhotoBlockDesc(0, 0, 3, 6),
                                                PhotoBlockDesc(3, 0, 3, 6))
        private val twoRowLayout = arrayOf(PhotoBlockDesc(0, 0, 6, 3),
                                              PhotoBlockDesc(0, 3, 6, 3))
        /**
         * A tall left cell beside two stacked right cells.
         */
        private val threeTallLayout = arrayOf(PhotoBlockDesc(0, 0, 3, 6),
                                               PhotoBlockDesc(3, 0, 3, 3),
                                               PhotoBlockDesc(3, 3, 3, 3))
        /**
         * A full-width top cell above two half-width cells.
         */
        private val threeWideLayout = arrayOf(PhotoBlockDesc(0, 0, 6, 3),
                                                 PhotoBlockDesc(0, 3, 3, 3),
                                                 PhotoBlockDesc(3, 3, 3, 3))
        private val fourGridLayout = arrayOf(PhotoBlockDesc(0, 0, 3, 3),
                                                PhotoBlockDesc(3, 0, 3, 3),
                                                PhotoBlockDesc(0, 3, 3, 3),
                                                PhotoBlockDesc(3, 3, 3, 3))
        /**
         * Same cells as fourGridLayout, so orientation does not change the four-photo arrangement.
         */
        private val fourGridLandscapeLayout = arrayOf(PhotoBlockDesc(0, 0, 3, 3),
                                                         PhotoBlockDesc(3, 0, 3, 3),
                                                         PhotoBlockDesc(0, 3, 3, 3),
                                                         PhotoBlockDesc(3, 3, 3, 3))

        /**
         * pick the corresponding layout for given image list.
         */
        fun selectLayout(imageList: List<String>, isLandscape: Boolean): Array<PhotoBlockDesc> {
            val photoCount: Int = imageList.size
            // Example: three URLs in landscape give threeWideLayout; two in portrait give
            // twoColumnLayout.
            return if (photoCount >= 4) {
                if (isLandscape) fourGridLandscapeLayout else fourGridLayout
            } else if (photoCount == 3) {
                if (isLandscape) threeWideLayout else threeTallLayout
            } else if (photoCount == 2) {
                if (isLandscape) twoRowLayout else twoColumnLayout
            } else if (photoCount <= 1) {
                singleLayout
            } else {
                fourGridLayout
            }

        }
    }


    /**
     * PhotoBlockDesc is responsible for arranging a block image in the layout.
     */
    private class PhotoBlockDesc(private val startCol: Int,
                                 private val startRow: Int,
                                                       private val sizeCol: Int,
                                                       private val sizeRow: Int) {

        /**
         * The span size also serves as the stretch weight, so spare space is shared in proportion
         * to span.
         */
        fun getColumnSpec(): Spec =
                GridLayout.spec(startCol, sizeCol, GridLayout.FILL, sizeCol.toFloat())

        fun getRowSpec(): Spec =
                GridLayout.spec(startRow, sizeRow, GridLayout.FILL, sizeRow.toFloat())

        /**
         * GridLayout Params with provided [padding] to indicate the margin between images.
         */
        fun createLayoutParams(padding: Int): GridLayout.LayoutParams = LayoutParams(getRowSpec(), getColumnSpec()).apply {
            setGravity(Gravity.FILL)
            // Only cells not on the top row or left column get margins, so the padding appears
            // between cells but not at the outer edges. The cell at (3,3) gets both margins.
            if (startRow != 0) {
                topMargin = padding
            }
            if (startCol != 0) {
                leftMargin = padding
            }
            // Zero size lets the spec weights, not the image content, decide each cell's size.
            width = 0
            height = 0
        }
    }
}
