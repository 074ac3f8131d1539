/*
 * Draws a filled triangle pointing up or down, sized by its own width and height fields. Each
 * setter skips unchanged values, stores the new state and calls rebuildArrow. rebuildArrow
 * recomputes the shared path, picks a shader or a color for the shared paint and invalidates.
 * onDraw only paints that cached path, which is first built on attach, so nothing is drawn before
 * then.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelSize
import com.yahoo.mobile.client.android.monocle.R

class ArrowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    enum class Direction {
        Up,
        Down
    }

    /**
     * Used for both width and height until setSize is called.
     */
    private val defaultSize = pixelSize(R.dimen.ymnc_filter_arrow_default_size)
    private val paint = Paint()
    private val path = Path()

    private var direction = Direction.Up
    private var width = defaultSize
    private var height = defaultSize
    @ColorInt private var arrowColor = Color.WHITE
    private var arrowShader: Shader? = null

    init {
        paint.isAntiAlias = true
        paint.color = arrowColor
    }

    /**
     * Up puts the apex at top centre and the base along the bottom edge, and Down mirrors it. For
     * width 15 and height 10, integer division puts the Up apex at (7, 0) and the base corners at
     * (0, 10) and (15, 10).
     */
    private fun rebuildArrow() {
        path.reset()
        when(direction) {
            Direction.Up -> {
                path.moveTo((width / 2).toFloat(), 0f)
                path.lineTo(0f, height.toFloat())
                path.lineTo(width.toFloat(), height.toFloat())
                path.lineTo((width / 2).toFloat(), 0f)
                path.close()
            }
            Direction.Down -> {
                path.moveTo((width / 2).toFloat(), height.toFloat())
                path.lineTo(0f, 0f)
                path.lineTo(width.toFloat(), 0f)
                path.lineTo((width / 2).toFloat(), height.toFloat())
                path.close()
            }
        }
        // A shader takes over the fill; clearing it and reapplying arrowColor restores the solid
        // color.
        if(arrowShader != null)
            paint.shader = arrowShader
        else {
            paint.shader = null
            paint.color = arrowColor
        }
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        rebuildArrow()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    /**
     * Ignores the parent's specs and always asks for exactly width by height pixels.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }

    fun setArrowColor(@ColorInt color: Int) {
        if(arrowColor == color)
            return
        arrowColor = color
        // Drops the shader so the new color shows, since a set shader would paint over it.
        arrowShader = null
        rebuildArrow()
    }

    fun setArrowShader(shader: Shader) {
        if(arrowShader == shader)
            return
        arrowShader = shader
        rebuildArrow()
    }

    fun setDirection(direction: Direction) {
        if(this.direction == direction)
            return
        this.direction = direction
        rebuildArrow()
    }

    fun setSize(width: Int, height: Int) {
        if(this.width == width && this.height == height)
            return
        this.width = width
        this.height = height
        // requestLayout is needed because onMeasure reports the new size; rebuildArrow alone only
        // redraws.
        requestLayout()
        rebuildArrow()
    }

}
