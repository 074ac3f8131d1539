/*
 * Shows a popup holding a text message and a close button over a white speech-bubble background,
 * with a triangular pointer centered on the top edge. The init block inflates the layout and keeps
 * the text and close views. It gives the inflated view a DialogBoxBackground, while the window
 * itself gets a transparent background. The background's getPadding pushes the content below the
 * pointer, and its setBounds rebuilds the pointer path and places the shadowed rectangle drawable
 * under it. Tapping the close view dismisses the popup.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.drawable
import com.yahoo.mobile.client.android.monocle.R

class MNCDialogBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : PopupWindow(context, attrs, defStyleAttr, defStyleRes) {

    private val contentView: TextView
    private val closeView: ImageView

    /**
     * Draws the rectangle drawable first and the triangle path over it, so the pointer covers the
     * rectangle's top shadow where they meet. draw needs setBounds to have run first, because path
     * stays null until then.
     */
    class DialogBoxBackground(
        private val mTriangleWidth: Int,
        private val mTriangleHeight: Int,
        private val mRectangleDrawable: Drawable,
        topShadow: Int,
        private val mPadding: Rect
    ) : Drawable() {

        private val color = Color.WHITE
        private val topShadowOffset = topShadow.toFloat()
        private var path: Path? = null
        private val paint = Paint().apply { // fill paint for triangle background
            isAntiAlias = true
            setColor(this@DialogBoxBackground.color)
            style = Paint.Style.FILL
        }

        override fun draw(canvas: Canvas) {
            mRectangleDrawable.draw(canvas)
            canvas.drawPath(path!!, paint)
        }

        override fun setAlpha(alpha: Int) { }

        override fun setColorFilter(colorFilter: ColorFilter?) { }

        override fun getOpacity(): Int {
            return PixelFormat.OPAQUE
        }

        /**
         * Adds the triangle height to the top so content starts below the pointer. With
         * mPadding.top 8, triangle height 12 and rectangle top padding 4, the top padding is 24.
         * The other sides add only mPadding and the rectangle's own padding.
         */
        override fun getPadding(padding: Rect): Boolean {
            val originPadding = Rect()
            mRectangleDrawable.getPadding(originPadding)
            padding.left = mPadding.left + originPadding.left
            padding.top = mPadding.top + mTriangleHeight + originPadding.top
            padding.right = mPadding.right + originPadding.right
            padding.bottom = mPadding.bottom + originPadding.bottom
            return true
        }

        override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
            super.setBounds(left, top, right, bottom)

            val dialogWidth = right - left
            val centerX = dialogWidth / 2

            // Path points are measured from 0 rather than from left and top. For a width of 300
            // and a triangle width of 20, the apex is at (150, 0) and the base runs from x 140 to
            // 160 at y equal to the triangle height.
            path = Path().apply {
                moveTo(centerX.toFloat(), 0f)
                lineTo((centerX - mTriangleWidth / 2).toFloat(), mTriangleHeight.toFloat())
                lineTo((centerX + mTriangleWidth / 2).toFloat(), mTriangleHeight.toFloat())
                lineTo(centerX.toFloat(), 0f)
            }

            // Starting the rectangle topShadowOffset above the triangle base lets its top shadow
            // sit under the pointer. With top 0, triangle height 12 and shadow 4, the rectangle
            // starts at 8.
            val rectTop = top + mTriangleHeight - topShadowOffset
            mRectangleDrawable.setBounds(left, rectTop.toInt(), right, bottom)
        }
    }

    fun setContentText(contentText: String) {
        contentView.text = contentText
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.ymnc_dialogbox, null)
        val horizontalPadding = context.resources.getDimensionPixelOffset(R.dimen.ymnc_item_common_margin)
        val vertialPadding = context.resources.getDimensionPixelOffset(R.dimen.ymnc_item_common_margin_s)
        val padding = Rect(horizontalPadding, vertialPadding, horizontalPadding, vertialPadding)

        // Together with the non-null window background set below, this lets a tap outside the
        // popup dismiss it.
        isOutsideTouchable = true
        contentView = view.findViewById(R.id.ymnc_dialogbox_content)
        closeView = view.findViewById(R.id.ymnc_dialogbox_close)
        setContentView(view)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // transparent window background; the content view draws its own
        view.setBackgroundDrawable(
            DialogBoxBackground(
                context.resources.getDimensionPixelOffset(R.dimen.ymnc_dialogbox_triangle_width),
                context.resources.getDimensionPixelOffset(R.dimen.ymnc_dialogbox_triangle_height),
                drawable(R.drawable.ymnc_rectangle_shadow),
                context.resources.getDimensionPixelOffset(R.dimen.ymnc_dialogbox_rectangle_top_shadow),
                padding
            )
        )

        // make sure popup window will dismiss after user clicked close button
        closeView.setOnClickListener { dismiss() }
    }
}
