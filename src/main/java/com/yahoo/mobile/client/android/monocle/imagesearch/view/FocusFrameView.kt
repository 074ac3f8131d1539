package com.yahoo.mobile.client.android.monocle.imagesearch.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * View that draws only the focus frame handles.
 */
class FocusFrameView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /** Action to run after the next layout pass. */
    private var pendingLayoutAction: Runnable? = null

    /** The rect for drawing the focus frame.  */
    private lateinit var handleRectF: RectF

    /** The controller for drawing the focus frame.  */
    private val controller: CropImageView.CropAreaController = CropImageView.CropAreaController(this)


    init {
        // During construction the width is 0, so this always defers to the first onLayout.
        updateHandleRect()
    }


    private fun updateHandleRect() {
        if (this.width <= 0) {
            // Defer updating handle rect until we are laid out
            pendingLayoutAction = Runnable { updateHandleRect() }
            return
        }

        val handleThickness: Float = controller.handleThickness
        // The inset is 2 * handleThickness at left/top but 4 * handleThickness at right/bottom.
        // With thickness 5 and width 300, the frame spans x 10 to 280.
        handleRectF = RectF(
                2 * handleThickness,
                2 * handleThickness,
                this.width - (4 * handleThickness),
                this.height - (4 * handleThickness)
        )
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // handleRectF is lateinit and is set in the first onLayout, so this relies on layout
        // running before draw.
        controller.drawHandles(canvas, handleRectF)
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        pendingLayoutAction?.let {
            // Cleared before running so that a re-deferral from updateHandleRect is kept.
            pendingLayoutAction = null
            it.run()
        }
    }

}
