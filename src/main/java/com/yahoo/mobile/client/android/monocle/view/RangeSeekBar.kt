/*
 * Draws a horizontal two-thumb range selector and turns thumb positions into values of a generic
 * Number type. Both thumbs are stored as normalized positions from 0 to 1, with normalizedMin kept
 * at or below normalizedMax. Touch handling writes these positions through screenToNormalized, and
 * drawing reads them through normalizedToScreen. Selected values come from a piecewise mapping in
 * which the first 75% of the bar spans the lowest 25% of the value range. initValues must run
 * before selected values are read or set. Listeners are notified on release, and also on moves
 * when isNotifyWhileDragging is set.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import androidx.appcompat.widget.AppCompatImageView

import com.yahoo.mobile.client.android.monocle.R

import java.math.BigDecimal

open class RangeSeekBar<T : Number> @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0)
    : AppCompatImageView(context, attrs, defStyle) {

    //The thumb that the user presses
    private enum class Thumb {
        Min, Max
    }

    /**
     * The listener interface for receiving events when selection range changes.
     */
    interface OnRangeSeekBarChangeListener<T> {
        /**
         * Receives the current selected values as T; called on every touch release and, when
         * isNotifyWhileDragging is true, on each move while a thumb is held.
         */
        fun onRangeSeekBarValuesChanged(bar: RangeSeekBar<*>, minValue: T, maxValue: T)
    }

    //Utility enumeration used to convert between Numbers and doubles
    private enum class NumberType {

        Long, Double, Integer, Float, Short, Byte, BigNumber;

        @SuppressLint("UseValueOf")
        fun toNumber(value: Double): Number {
            return when (this) {
                Long -> value.toLong()
                Double -> value.toDouble()
                Integer -> value.toInt()
                Float -> value.toFloat()
                Short -> value.toInt().toShort()
                Byte -> value.toInt().toByte()
                BigNumber -> BigDecimal.valueOf(value)
            }
        }

        companion object {
            /**
             * Tests the runtime class against each supported type in turn; any other Number
             * subclass, such as BigInteger, throws IllegalArgumentException.
             */
            fun <E : Number> fromNumber(value: E): NumberType {
                if (value is Long) {
                    return Long
                }
                if (value is Double) {
                    return Double
                }
                if (value is Int) {
                    return Integer
                }
                if (value is Float) {
                    return Float
                }
                if (value is Short) {
                    return Short
                }
                if (value is Byte) {
                    return Byte
                }
                if (value is BigDecimal) {
                    return BigNumber
                }
                throw IllegalArgumentException("Number class '${value.javaClass.name}' is not supported")
            }
        }
    }

    /**
     * Bounds converted to double by initValues; all position mapping below is done in double.
     */
    private var absoluteMin: Double = 0.toDouble()
    private var absoluteMax: Double = 0.toDouble()

    /**
     * Set by initValues from the minimum bound's class; reading selectedMinValue or
     * selectedMaxValue before that throws because it is lateinit.
     */
    private lateinit var numberType: NumberType

    lateinit var absoluteMinValue: T

    lateinit var absoluteMaxValue: T

    /**
     * Horizontal movement in pixels a pressed thumb that is not yet dragging must exceed before it
     * follows the pointer.
     */
    private val touchSlop: Int = ViewConfiguration.get(getContext()).scaledTouchSlop

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    /**
     * Paints the selected segment; its shader is attached on the first onDraw.
     */
    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var minThumbColor: Int = 0
    private var maxThumbColor: Int = 0

    private var gradientShader: Shader? = null

    private var thumbStrokeColor: Int = 0

    private var thumbShadowColor: Int = 0

    private var thumbShadowThickness: Float = 0F

    private var barBackgroundColor: Int = 0

    private var thumbDiameter: Float = 0F

    private var thumbRadius: Float = 0F

    private var thumbPadding: Float = 0F

    private var barHeight: Float = 0F

    /**
     * Thumb positions as fractions of the track, 0.0 at the left end and 1.0 at the right; these,
     * not the T values, are the stored state, and the normalized setters keep 0 <= normalizedMin
     * <= normalizedMax <= 1.
     */
    private var normalizedMin: Double = 0.toDouble()

    private var normalizedMax = 1.0

    /**
     * Thumb grabbed by the current gesture, chosen on ACTION_DOWN and cleared on ACTION_UP;
     * trackTouchEvent moves nothing while it is null.
     */
    private var pressedThumb: Thumb? = null

    var isNotifyWhileDragging: Boolean = false

    private var listener: OnRangeSeekBarChangeListener<T>? = null

    val isDragging: Boolean
        get() = dragging

    //This flag should be set to true only if the View is being dragged.
    private var dragging: Boolean = false

    private var lastTouchX: Float = 0.toFloat()

    /**
     * Pointer whose x coordinate drives the drag; 255 is only the starting value before the first
     * ACTION_DOWN.
     */
    private var activePointerId = INVALID_POINTER_ID

    /**
     * Reused by onDraw for both the background bar and the selected segment.
     */
    private val rect = RectF()

    /**
     * Getter maps the stored normalized position through normalizedToValue, so the value is
     * recomputed on each read.
     */
    var selectedMinValue: T
        get() = normalizedToValue(normalizedMin)
        set(value) {
            // With equal bounds every value maps to the left end.
            if (0.0.compareTo(absoluteMax - absoluteMin) == 0) { //prevent division by zero, simply set 0.
                setNormalizedMinValue(0.0)
            } else {
                setNormalizedMinValue(valueToNormalized(value))
            }
        }

    var selectedMaxValue: T
        get() = normalizedToValue(normalizedMax)
        set(value) {
            //values at or above the absolute maximum select the end of the bar.
            if (absoluteMax <= value.toDouble()) {
                setNormalizedMaxValue(1.0)
            } else {
                // Values below absoluteMax go through valueToNormalized and are then held at or
                // above normalizedMin by the setter.
                setNormalizedMaxValue(valueToNormalized(value))
            }
        }

    //Value shown at the threshold position of the bar
    private var midValue: Double = 0.toDouble()

    /**
     * Reads styling from XML attributes, falling back to density-scaled defaults: a 28dp thumb, an
     * 8dp bar and a 1dp shadow.
     */
    init {
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar, defStyle, 0)
        try {
            minThumbColor = array.getColor(R.styleable.RangeSeekBar_minThumbColor, Color.GRAY)
            maxThumbColor = array.getColor(R.styleable.RangeSeekBar_maxThumbColor, Color.BLACK)
            thumbStrokeColor = array.getColor(R.styleable.RangeSeekBar_thumbStrokeColor, Color.WHITE)
            thumbShadowColor = array.getColor(R.styleable.RangeSeekBar_thumbShadowColor, Color.LTGRAY)
            thumbShadowThickness = array.getDimension(R.styleable.RangeSeekBar_thumbShadowThickness,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics))
            barBackgroundColor = array.getColor(R.styleable.RangeSeekBar_barBackgroundColor, Color.GRAY)
            //These dimensions are read but not used
            array.getDimension(R.styleable.RangeSeekBar_valueTextSize,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics))
            array.getDimension(R.styleable.RangeSeekBar_minPriceMarginTop,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics))
            array.getDimension(R.styleable.RangeSeekBar_minPriceMarginTop,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics))
            thumbDiameter = array.getDimension(R.styleable.RangeSeekBar_thumbDiameter,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28f, resources.displayMetrics))
            thumbRadius = thumbDiameter * 0.5f
            // Inset equal to the thumb radius, so a thumb centered at either end of the track is
            // drawn fully inside the view.
            thumbPadding = thumbRadius
            barHeight = array.getDimension(R.styleable.RangeSeekBar_barHeight,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics))
        } finally {
            array.recycle()
        }
        setFocusable(true)
        setFocusableInTouchMode(true)
    }

    /**
     * Initializes the min and max absolute values of the slider.
     *
     * @param absoluteMinValue min value, must be less than maxValue.
     * @param absoluteMaxValue max value, must be larger than minValue.
     */
    fun initValues(absoluteMinValue: T, absoluteMaxValue: T) {
        // Selected positions are not reset here, so the thumbs keep their normalized fractions and
        // their values rescale to the new bounds.
        this.absoluteMinValue = absoluteMinValue
        this.absoluteMaxValue = absoluteMaxValue
        absoluteMin = absoluteMinValue.toDouble()
        absoluteMax = absoluteMaxValue.toDouble()
        // Value reached at the 75% point of the bar; with bounds 0 and 1000 it is 0 + 1000 * 0.25
        // = 250.
        midValue = absoluteMin + (absoluteMax - absoluteMin) * (1.0 - THRESHOLD_PERCENTAGE)

        //Determine the type of a generic subclass.
        numberType = NumberType.fromNumber(absoluteMinValue)
    }

    /**
     * Draws back to front: the full background bar, the selected segment from the min thumb to the
     * max thumb, then both thumbs on top of the segment ends.
     */
    @Synchronized override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        paint.color = barBackgroundColor
        // The bar is vertically centered on the thumb centers, which sit one radius above the
        // bottom edge, and runs between the two padding insets.
        rect.set(thumbPadding, height - thumbDiameter * 0.5f - barHeight * 0.5f, width - thumbPadding, height - thumbDiameter * 0.5f + barHeight * 0.5f)
        canvas.drawRect(rect, paint)

        rect.left = normalizedToScreen(normalizedMin)
        rect.right = normalizedToScreen(normalizedMax)
        // The gradient is built once from the size and thumb colors at the first draw and reused
        // afterwards; it spans the whole view diagonally, so the segment shows only the slice
        // under its position.
        if (gradientShader == null) {
            gradientShader = LinearGradient(0f, 0f, width.toFloat(), height.toFloat(), minThumbColor, maxThumbColor, Shader.TileMode.CLAMP)
            gradientPaint.setShader(gradientShader)
        }
        canvas.drawRect(rect, gradientPaint)

        drawThumb(normalizedToScreen(normalizedMin), canvas, minThumbColor)
        drawThumb(normalizedToScreen(normalizedMax), canvas, maxThumbColor)
    }

    /**
     * Width takes whatever the parent offers, or 200px when unconstrained; height is the thumb
     * diameter, reduced to the parent's limit when one is given, e.g. a 28dp thumb at density 3
     * gives 84px.
     */
    @Synchronized override fun onMeasure(widthMeasureSpec: Int,
                                         heightMeasureSpec: Int) {
        val width: Int
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            //Set a default width
            width = 200
        } else {
            width = View.MeasureSpec.getSize(widthMeasureSpec)
        }

        val height = thumbDiameter.toInt()
        val minHeight: Int
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            minHeight = height
        } else {
            minHeight = Math.min(height, View.MeasureSpec.getSize(heightMeasureSpec))
        }
        setMeasuredDimension(width, minHeight)
    }

    override fun onRestoreInstanceState(parcelable: Parcelable) {
        // Expects the Bundle built by onSaveInstanceState; any other Parcelable type throws
        // ClassCastException.
        val bundle = parcelable as Bundle
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"))
        // Only normalized positions are restored; the bounds come from initValues, so the thumbs
        // return to the same fractions of the bar.
        normalizedMin = bundle.getDouble("MIN")
        normalizedMax = bundle.getDouble("MAX")
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putParcelable("SUPER", super.onSaveInstanceState())
        bundle.putDouble("MIN", normalizedMin)
        bundle.putDouble("MAX", normalizedMax)
        return bundle
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return false
        }

        val pointerIndex: Int

        val action = event.action and MotionEvent.ACTION_MASK
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // Remember where the motion event started
                activePointerId = event.getPointerId(event.pointerCount - 1)
                pointerIndex = event.findPointerIndex(activePointerId)
                lastTouchX = event.getX(pointerIndex)
                pressedThumb = getThumbAt(lastTouchX)
                if (pressedThumb == null) {
                    // Allow event to be handled elsewhere
                    return super.onTouchEvent(event)
                }
                isPressed = true
                invalidate()
                // Dragging starts at once on a thumb hit, so the thumb jumps to the touch x, and
                // the parent is asked not to intercept the rest of the gesture.
                startDragging()
                trackTouchEvent(event)
                disallowParentIntercept()
            }

            MotionEvent.ACTION_MOVE -> {
                // Moves with no pressed thumb are ignored but still consumed.
                if (pressedThumb != null) {
                    if (dragging) {
                        trackTouchEvent(event)
                    } else {
                        // Start dragging once the pointer moves beyond the touch slop
                        pointerIndex = event.findPointerIndex(activePointerId)
                        val x = event.getX(pointerIndex)

                        if (Math.abs(x - lastTouchX) > touchSlop) {
                            // Starting a drag
                            isPressed = true
                            invalidate()
                            startDragging()
                            trackTouchEvent(event)
                            disallowParentIntercept()
                        }
                    }
                    // Fires on every move while a thumb is held, even when the slop check above
                    // has not started a drag.
                    if (isNotifyWhileDragging && listener != null) {
                        listener!!.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue)
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                // Applies the final pointer x before clearing pressedThumb; when not dragging, a
                // drag is started only long enough to apply that position.
                if (dragging) {
                    trackTouchEvent(event)
                    stopDragging()
                    isPressed = false
                } else {
                    startDragging()
                    trackTouchEvent(event)
                    stopDragging()
                }
                pressedThumb = null
                invalidate()
                // Release always notifies, whether or not any value changed.
                if (listener != null) {
                    listener!!.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue)
                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // A newly added finger becomes the active pointer and continues the drag from its
                // own x; the pressed thumb stays the same.
                val index = event.pointerCount - 1
                lastTouchX = event.getX(index)
                activePointerId = event.getPointerId(index)
                invalidate()
            }

            MotionEvent.ACTION_POINTER_UP -> {
                onSecondaryPointerUp(event)
                invalidate()
            }

            // Cancel ends dragging but keeps the positions reached so far.
            MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    stopDragging()
                    isPressed = false
                }
                invalidate()
            }
        }
        return true
    }

    /**
     * If the lifted pointer is not the active one, nothing changes.
     */
    private fun onSecondaryPointerUp(ev: MotionEvent) {
        // Reads the index of the lifted pointer from the action's pointer-index bits.
        val pointerIndex = ev.action and MotionEvent.ACTION_POINTER_INDEX_MASK shr MotionEvent.ACTION_POINTER_INDEX_SHIFT

        val pointerId = ev.getPointerId(pointerIndex)
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            val newPointerIndex = if (pointerIndex == 0) 1 else 0
            lastTouchX = ev.getX(newPointerIndex)
            activePointerId = ev.getPointerId(newPointerIndex)
        }
    }

    /**
     * Converts the active pointer's x to a normalized position and applies it only to the pressed
     * thumb; the setters clamp it so one thumb cannot cross the other.
     */
    private fun trackTouchEvent(event: MotionEvent) {
        val pointerIndex = event.findPointerIndex(activePointerId)
        val x = event.getX(pointerIndex)

        if (Thumb.Min == pressedThumb) {
            setNormalizedMinValue(screenToNormalized(x))
        } else if (Thumb.Max == pressedThumb) {
            setNormalizedMaxValue(screenToNormalized(x))
        }
    }

    private fun stopDragging() {
        dragging = false
    }

    private fun startDragging() {
        dragging = true
    }

    /**
     * Stops an enclosing scrolling container from taking over the rest of the gesture.
     */
    private fun disallowParentIntercept() {
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true)
        }
    }

    private fun setNormalizedMaxValue(value: Double) {
        // Clamps into [normalizedMin, 1]; with normalizedMin 0.4, an input of 0.2 gives 0.4 and
        // 1.3 gives 1.0.
        normalizedMax = Math.max(0.0, Math.min(1.0, Math.max(value, normalizedMin)))
        invalidate()
    }

    private fun setNormalizedMinValue(value: Double) {
        // Clamps into [0, normalizedMax]; negative input becomes 0.
        normalizedMin = Math.max(0.0, Math.min(1.0, Math.min(value, normalizedMax)))
        invalidate()
    }

    /**
     * Used for the max thumb's dot on the next draw; a gradient that already exists keeps the
     * colors it was built with.
     */
    fun setMaxThumbColor(maxThumbColor: Int) {
        this.maxThumbColor = maxThumbColor
    }

    fun setMinThumbColor(minThumbColor: Int) {
        this.minThumbColor = minThumbColor
    }

    fun setOnRangeSeekBarChangeListener(listener: OnRangeSeekBarChangeListener<T>) {
        this.listener = listener
    }

    /**
     * Draws three concentric circles one radius above the bottom: the shadow at full radius, the
     * stroke circle inset by half the shadow thickness, then a colored dot of radius 0.7 times the
     * bar height, e.g. 5.6dp for an 8dp bar.
     */
    private fun drawThumb(x: Float, canvas: Canvas, color: Int) {
        val y = thumbDiameter * 0.5f
        paint.color = thumbShadowColor
        canvas.drawCircle(x, height.toFloat() - y, y, paint)
        paint.color = thumbStrokeColor
        canvas.drawCircle(x, height.toFloat() - y, (thumbDiameter - thumbShadowThickness) * 0.5f, paint)
        paint.color = color
        canvas.drawCircle(x, height.toFloat() - y, barHeight * 0.5f * 1.4f, paint)
    }

    /*
     * Convert normalized value into screen coordinates
     */
    private fun normalizedToScreen(normalized: Double): Float {
        // Linear map onto the padded track: with width 400 and padding 20, 0.5 gives 20 + 0.5 *
        // 360 = 200.
        return (thumbPadding + normalized * (width - 2 * thumbPadding)).toFloat()
    }

    /**
     * Converts a normalized value to a Number object in the value space between absolute minimum and maximum.
     */
    private fun normalizedToValue(normalized: Double): T {
        // Piecewise linear: up to THRESHOLD_PERCENTAGE the position spans absoluteMin to midValue,
        // and above it midValue to absoluteMax. With bounds 0 and 1000, 0.5 gives 0.5 / 0.75 * 250
        // = 166.7, which is 166 as Int; 0.9 gives 250 + 0.15 / 0.25 * 750 = 700.
        val value: Number
        if (normalized <= THRESHOLD_PERCENTAGE) {
            val partialValue = normalized / THRESHOLD_PERCENTAGE * (midValue - absoluteMin)
            value = numberType.toNumber(absoluteMin + partialValue)
        } else {
            val partialValue = (normalized - THRESHOLD_PERCENTAGE) / (1.0 - THRESHOLD_PERCENTAGE) * (absoluteMax - midValue)
            value = numberType.toNumber(midValue + partialValue)
        }
        // Unchecked cast; T must match the class numberType was detected from in initValues.
        return value as T
    }

    /**
     * Converts screen space x-coordinates into normalized values.
     */
    private fun screenToNormalized(screenCoord: Float): Double {
        val width = width.toFloat()
        // A track with no usable width maps everything to 0 instead of dividing by zero or a
        // negative span.
        return if (width <= 2f * thumbPadding) {
            0.0
        } else {
            // Inverse of normalizedToScreen, clamped so touches in the padding or outside the view
            // map to the ends; with width 400 and padding 20, x 110 gives 90 / 360 = 0.25.
            Math.min(1.0, Math.max(0.0, ((screenCoord - thumbPadding) / (width - 2f * thumbPadding)).toDouble()))
        }
    }

    /**
     * Decides which (if any) thumb is touched by the given x-coordinate.
     *
     * @param touchX the x-coordinate of the touch event
     * @return the pressed thumb or null if none has been touched
     */
    private fun getThumbAt(touchX: Float): Thumb? {
        val minThumbPressed = isInThumbRange(touchX, normalizedMin)
        val maxThumbPressed = isInThumbRange(touchX, normalizedMax)
        // When both thumbs claim the touch, a touch in the right half grabs the min thumb and one
        // in the left half grabs the max thumb, so thumbs stacked at either end can still be
        // pulled inward.
        if (minThumbPressed && maxThumbPressed) {
            return if (touchX  / width > 0.5f) Thumb.Min else Thumb.Max
        }
        else if (minThumbPressed) {
            return Thumb.Min
        }
        else if (maxThumbPressed) {
            return Thumb.Max
        }
        return null
    }

    /**
     * Decides if given x-coordinate in screen space needs to be interpreted as "within" the normalized thumb x-coordinate.
     *
     * @param touchX               the x-coordinate of the touch event
     * @param normalizedThumbValue the normalized x-coordinate of the thumb to check
     * @return true if x-coordinate is in thumb range, false otherwise
     */
    private fun isInThumbRange(touchX: Float, normalizedThumbValue: Double): Boolean {
        // The hit zone reaches a full diameter on each side of the thumb center, twice the drawn
        // radius.
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= thumbDiameter
    }

    /**
     * Converts the given Number value to a normalized double.
     *
     * @param value the Number value to normalize
     * @return the normalized double
     */
    private fun valueToNormalized(value: T): Double {
        if (0.0.compareTo(absoluteMax - absoluteMin) == 0) {
            return 0.0
        }
        val dblValue = value.toDouble()
        val normalized: Double
        // Inverse of normalizedToValue; with bounds 0 and 1000, 500 gives 0.75 + 250 / 750 * 0.25
        // = 0.833. Values outside the bounds give results outside 0 to 1, which the setters then
        // clamp.
        if (dblValue <= midValue) {
            normalized = (dblValue - absoluteMin) / (midValue - absoluteMin) * THRESHOLD_PERCENTAGE
        }
        else {
            normalized = THRESHOLD_PERCENTAGE + (dblValue - midValue) / (absoluteMax - midValue) * (1.0 - THRESHOLD_PERCENTAGE)
        }
        return normalized
    }

    companion object {

        const val INVALID_POINTER_ID = 255

        // Same values as MotionEvent's pointer index mask and shift.
        const val ACTION_POINTER_INDEX_MASK = 0x0000ff00
        const val ACTION_POINTER_INDEX_SHIFT = 8

        /**
         * Fraction of the bar's width given to the lowest quarter of the value range; midValue
         * falls at this point.
         */
        const val THRESHOLD_PERCENTAGE = 0.75
    }
}
