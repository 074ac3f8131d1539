package com.yahoo.mobile.client.android.monocle.imagesearch.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import kotlin.math.max
import kotlin.math.min

/**
 * ImageView for cropping images.
 *
 * @see setCropData(android.graphics.Matrix, android.graphics.Bitmap)
 */
class CropImageView : AppCompatImageView {
    /** Action to run after the next layout pass.  */
    private var pendingLayoutAction: Runnable? = null

    /** The controller for the cropping area.  */
    private val controller: CropAreaController = CropAreaController(this)

    /** The active controller - null if we're not currently dragging.  */
    private var activeController: CropAreaController? = null

    /** The previous x/y coordinates of the last MotionEvent  */
    private var lastX = 0f
    private var lastY = 0f

    /** The active edge if we're dragging the cropping area.  */
    private var activeEdge = 0
    /** The current active pointer if any  */
    private var activePointerId = 0

    /** Should we disallow touch events on the view?  */
    private var touchDisallowed = false

    /**
     * Construct a new CropImageView.
     *
     * @param context Context to access resources with
     */
    constructor(context: Context) : super(context) {}

    /**
     * Construct a new CropImageView from an XML layout.
     *
     * @param context Context to access resources with
     * @param attrs AttributeSet to use from XML layout
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    /**
     * Construct a new CropImageView from an XML layout.
     *
     * @param context Context to access resources with
     * @param attrs AttributeSet to use from XML layout
     * @param defStyle Default style
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    /** Get the rect of the area selected to be cropped.  */
    fun getCropRect(): Rect {
        return controller.cropRect
    }

    /** @see android.view.View
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        controller.draw(canvas)
    }

    /** @see android.view.View
     */
    override fun onLayout(
        changed: Boolean, left: Int, top: Int,
        right: Int, bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        val action = pendingLayoutAction
        if (action != null) {
            // Cleared before running, because the action may defer itself again and set a new one
            // that must survive.
            pendingLayoutAction = null
            action.run()
        }
    }

    /** @see android.view.View
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false also declines ACTION_DOWN, so the rest of that gesture is not delivered
        // here.
        if (touchDisallowed) {
            return false
        }
        // event.action is compared unmasked, so pointer down/up events of extra fingers match no
        // branch.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val edge = controller.getHitEdge(event.x, event.y)
                // A touch outside the area and its tolerance leaves activeController null, so the
                // following MOVEs do nothing.
                if (edge != CropAreaController.GROW_NONE) {
                    activeEdge = edge
                    activeController = controller
                    lastX = event.x
                    lastY = event.y
                    activePointerId = event.getPointerId(event.actionIndex)
                    activeController!!.setMode(
                        if (edge == CropAreaController.MOVE) CropAreaController.ModifyMode.Move else CropAreaController.ModifyMode.Grow
                    )
                }
            }
            MotionEvent.ACTION_MOVE -> if (activeController != null) {
                // For ACTION_MOVE the action index is always 0, so this checks the first pointer's
                // id. event.x/y read that same pointer.
                if (event.getPointerId(event.actionIndex) == activePointerId) {
                    activeController!!.handleMotion(
                        activeEdge,
                        event.x - lastX,
                        event.y - lastY
                    )
                    // Stored after use, so each MOVE applies only the motion since the previous
                    // event.
                    lastX = event.x
                    lastY = event.y
                }
            }
            MotionEvent.ACTION_UP -> {
                if (activeController != null) {
                    activeController!!.setMode(CropAreaController.ModifyMode.None)
                }
                activeController = null
            }
        }
        // Consuming every event, including a DOWN outside the crop area, keeps MOVE and UP coming
        // to this view.
        return true
    }

    /**
     * Avoid processing touch event on this view.
     *
     * @param disallowTouch Should touch events be disallowed?
     */
    fun requestDisallowTouchEvent(disallowTouch: Boolean) {
        touchDisallowed = disallowTouch
    }

    /**
     * Set the matrix and the bitmap to be cropped
     *
     * @param cropImageMatrix Matrix used to scale the original image to the display
     * space
     * @param bitmap Bitmap to use as the image for cropping
     */
    fun setCropData(cropImageMatrix: Matrix, bitmap: Bitmap?) {
        // Only the latest deferred call is kept; a second call before layout replaces the first.
        if (width <= 0) {
            // Defer setting up crop data until we are laid out
            pendingLayoutAction = Runnable { setCropData(cropImageMatrix, bitmap) }
            return
        }
        setImageMatrix(cropImageMatrix)
        // The MATRIX scale type makes ImageView draw with the matrix set above, rather than
        // fitting the image itself.
        scaleType = ImageView.ScaleType.MATRIX
        setImageBitmap(bitmap)
        // The crop setup uses the view's laid-out position in its parent, not the bitmap's size.
        val rect = Rect(left, top, right, bottom)
        controller.setupImageRect(rect)
    }

    /**
     * Controller for the cropping area and highlighting.
     */
    class CropAreaController
    /**
     * Construct a new CropAreaController for a view.
     *
     * @param view View this controller will affect
     */(private val view: View) {
        /** Gets the current {@link Context}  */
        val context: Context = view.context!!

        /** The cached measurements of display density.  */
        private val metrics: DisplayMetrics

        /** The bounds of the original image  */
        private val imageBounds = RectF()

        /** The drawing bounds of the view  */
        private val drawingRect = Rect()

        /** The bounds for just the cropping area (inside the highlighted area)  */
        private val cropBounds = RectF()

        /** Path for the outline of the highlighted area  */
        private val clipPath: Path

        /** The current mode this controller is in  */
        private var mode: ModifyMode

        /**
         * The tolerance on the drag area for the crop edges (in dp converted to
         * pixels)
         */
        private val edgeTolerance: Float

        /** Path for the "handle" of the crop area  */
        private val handlePath: Path

        /** The size of the arm of the handle in pixels  */
        private val handleLength: Float

        /** The thickness of the handle stroke  */
        val handleThickness = 5f

        /** The radius of the corners of the crop area in pixels  */
        private val cornerRadius: Float

        /** The paint to use for the handle  */
        private val handlePaint: Paint

        /** The minimum size for the cropping area (in pixels)  */
        private val minSize: Float

        /** The maximum initial size of the cropping area  */
        private val maxWidth: Float

        /** The lower limit for the cropping area  */
        private var bottomLimit: Int

        /** The paint used to tint the non-cropped area  */
        private val overlayPaint: Paint

        /** The modes this controller can be in  */
        enum class ModifyMode {
            None, Move, Grow
        }

        /**
         * Given (x,y) in display coords, returns one of
         * [.GROW_NONE], [.GROW_LEFT_EDGE],
         * [.GROW_RIGHT_EDGE], [.GROW_TOP_EDGE], [.GROW_BOTTOM_EDGE],
         * or [.MOVE] depending on whether the user is over the crop area and
         * which edge they are hitting.
         *
         * @param x Current x location to test
         * @param y Current y location to test
         * @return Int value indicating where the user is over the crop area
         */
        fun getHitEdge(x: Float, y: Float): Int {
            var edge: Int = GROW_NONE
            val crop: Rect = cropRect

            // Determine if we're close to the vertical edges of the
            // crop rect, and inside the claimed range of the
            // top and bottom edges.
            val inVertical: Boolean = y >= (crop.top - edgeTolerance) && y < (crop.bottom + edgeTolerance)

            // determine if we're close to the horizontal edges of the
            // crop rect, and inside the claimed range of the
            // left and right edges.
            val inHorizontal: Boolean = x >= (crop.left - edgeTolerance) && x < (crop.right + edgeTolerance)
            // GROW_NONE is bit 0, so OR-ing edge bits keeps it set: grabbing the top-left corner
            // yields 1|2|8 = 11. The MOVE test below and the edge != GROW_NONE test in
            // onTouchEvent both rely on the result staying exactly 1 when no edge matched.
            // resizeEdges only tests single bits, so the extra bit does not affect it.
            edge = edge or (if (((Math.abs((crop.left - x)) < edgeTolerance) && inVertical)) GROW_LEFT_EDGE else GROW_NONE)
            edge = edge or (if (((Math.abs((crop.right - x)) < edgeTolerance) && inVertical)) GROW_RIGHT_EDGE else GROW_NONE)
            edge = edge or (if (((Math.abs((crop.top - y)) < edgeTolerance) && inHorizontal)) GROW_TOP_EDGE else GROW_NONE)
            edge = edge or (if (((Math.abs((crop.bottom - y)) < edgeTolerance) && inHorizontal)) GROW_BOTTOM_EDGE else GROW_NONE)
            // Only a touch that hit no edge can become MOVE. Coordinates are truncated to Int for
            // contains(), which excludes the right and bottom edges.
            if (((edge == GROW_NONE) && crop.contains(x.toInt(), y.toInt()))) {
                edge = MOVE
            }
            return edge
        }

        /**
         * Resize the cropping area. This will make sure the crop doesn't go outside the
         * boundaries of the original bitmap and cannot change to an invalid size
         *
         * @param edge Edge or edges being grabbed
         * @param deltaX Change to the X value
         * @param deltaY Change to the Y value
         * @param minWidth The minimum width of the cropping area
         * @param minHeight The minimum height of the cropping area
         */
        private fun resizeEdges(
            edge: Int,
            deltaX: Float,
            deltaY: Float,
            minWidth: Float,
            minHeight: Float
        ) {
            val newBounds = RectF(cropBounds)
            if ((edge and GROW_RIGHT_EDGE) != 0) {
                newBounds.right += deltaX

                // Don't let the cropping area get too small horizontally.
                if (newBounds.right <= (newBounds.left + minWidth)) {
                    newBounds.right = newBounds.left + minWidth
                }
                if (newBounds.width() < this.minSize) {
                    newBounds.right = newBounds.left + this.minSize
                }
            }
            if ((edge and GROW_BOTTOM_EDGE) != 0) {
                newBounds.bottom += deltaY

                // Don't let the cropping area get too small vertically.
                if (newBounds.bottom <= (newBounds.top + minHeight)) {
                    newBounds.bottom = newBounds.top + minHeight
                }
                if (newBounds.height() < this.minSize) {
                    newBounds.bottom = newBounds.top + this.minSize
                }
            }
            if ((edge and GROW_LEFT_EDGE) != 0) {
                newBounds.left += deltaX

                // Don't let the cropping area get too small horizontally.
                if (newBounds.left >= (newBounds.right - minWidth)) {
                    newBounds.left = newBounds.right - minWidth
                }
                if (newBounds.width() < this.minSize) {
                    newBounds.left = newBounds.right - this.minSize
                }
            }
            if ((edge and GROW_TOP_EDGE) != 0) {
                newBounds.top += deltaY

                // Don't let the cropping area get too small vertically.
                if (newBounds.top >= (newBounds.bottom - minHeight)) {
                    newBounds.top = newBounds.bottom - minHeight
                }
                if (newBounds.height() < this.minSize) {
                    newBounds.top = newBounds.bottom - this.minSize
                }
            }
            // Bounds clamping runs after the minimum-size checks, so the clamp wins over minSize.
            newBounds.left = max(newBounds.left.toDouble(), imageBounds.left.toDouble()).toFloat()
            newBounds.right = min(newBounds.right.toDouble(), imageBounds.right.toDouble()).toFloat()
            newBounds.top = max(newBounds.top.toDouble(), imageBounds.top.toDouble()).toFloat()
            // The bottom edge is limited by bottomLimit, not by imageBounds.bottom.
            newBounds.bottom = min(newBounds.bottom.toDouble(), bottomLimit.toDouble()).toFloat()
            cropBounds.set(newBounds)
            view.invalidate()
        }

        /**
         * Draw the cropping area on the canvas.
         *
         * @param canvas Canvas to draw on.
         */
        fun draw(canvas: Canvas) {
            canvas.save()
            view.getDrawingRect(drawingRect)
            clipPath.reset()
            val rect = RectF(
                cropRect.left.toFloat() + handleThickness,
                cropRect.top.toFloat() + handleThickness,
                cropRect.right.toFloat() - handleThickness,
                cropRect.bottom.toFloat() - handleThickness
            )
            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
            // The DIFFERENCE clip leaves a rounded hole, inset by handleThickness pixels, so the
            // overlay tints everything except the crop area.
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE)
            canvas.drawRect(drawingRect, overlayPaint)
            // Restoring before drawHandles keeps the handles outside the clip.
            canvas.restore()
            drawHandles(canvas, cropBounds)
        }

        /**
         * Draw the four handles on the corners of the cropping area
         *
         * @param canvas Canvas to draw on
         * @param cropRectF Crop rect to draw the handle on
         */
        fun drawHandles(canvas: Canvas, cropRectF: RectF) {
            val handleLength = handleLength
            val cornerRadius = cornerRadius
            var x1 = cropRectF.left
            var y1 = cropRectF.top

            // draw the top-left corner
            handlePath.reset()
            // Each corner is one path made of an arm of handleLength, a cornerRadius arc, and the
            // other arm. arcTo with forceMoveTo false joins the arc to the preceding line. The
            // shape assumes handleLength is at least cornerRadius.
            handlePath.moveTo(x1, y1 + handleLength)
            handlePath.lineTo(x1, y1 + cornerRadius)
            val cornerOval = RectF(x1, y1, x1 + cornerRadius * 2, y1 + cornerRadius * 2)
            handlePath.arcTo(cornerOval, 180f, 90f, false)
            handlePath.lineTo(x1 + handleLength, y1)
            handlePath.moveTo(x1 + handleLength, y1)
            // The moveTo right before close() starts a new, empty contour, so close() acts on that
            // and the L-shaped arm stays open. Without it, close() would draw a diagonal between
            // the two arm ends. The same applies to the other three corners.
            handlePath.close()
            canvas.drawPath(handlePath, handlePaint)


            // draw the top-right corner
            x1 = cropRectF.right
            handlePath.reset()
            handlePath.moveTo(x1 - handleLength, y1)
            handlePath.lineTo(x1 - cornerRadius, y1)
            cornerOval.set(x1 - cornerRadius * 2, y1, x1, y1 + cornerRadius * 2)
            handlePath.arcTo(cornerOval, 270f, 90f, false)
            handlePath.lineTo(x1, y1 + handleLength)
            handlePath.moveTo(x1, y1 + handleLength)
            handlePath.close()
            canvas.drawPath(handlePath, handlePaint)

            // draw the bottom-left corner
            x1 = cropRectF.left
            y1 = cropRectF.bottom
            handlePath.reset()
            handlePath.moveTo(x1 + handleLength, y1)
            handlePath.lineTo(x1 + cornerRadius, y1)
            cornerOval.set(x1, y1 - cornerRadius * 2, x1 + cornerRadius * 2, y1)
            handlePath.arcTo(cornerOval, 90f, 90f, false)
            handlePath.lineTo(x1, y1 - handleLength)
            handlePath.moveTo(x1, y1 - handleLength)
            handlePath.close()
            canvas.drawPath(handlePath, handlePaint)

            // draw the bottom-right corner
            x1 = cropRectF.right
            handlePath.reset()
            handlePath.moveTo(x1, y1 - handleLength)
            handlePath.lineTo(x1, y1 - cornerRadius)
            cornerOval.set(x1 - cornerRadius * 2, y1 - cornerRadius * 2, x1, y1)
            handlePath.arcTo(cornerOval, 0f, 90f, false)
            handlePath.lineTo(x1 - handleLength, y1)
            handlePath.moveTo(x1 - handleLength, y1)
            handlePath.close()
            canvas.drawPath(handlePath, handlePaint)
        }

        /**
         * Gets the cropping area for an image
         *
         * @return the rect of the cropping area
         */
        val cropRect: Rect
            get() = Rect(
                Math.round(cropBounds.left),
                Math.round(cropBounds.top),
                Math.round(cropBounds.right),
                Math.round(cropBounds.bottom)
            )

        /**
         * Handles any touch events. This will either grow or shrink the cropping area, or
         * move the cropping area depending on the mode specified in the edge param.
         *
         * @param edge Edge or edges being grabbed
         * @param dx Change to the X value
         * @param dy Change to the Y value
         */
        fun handleMotion(edge: Int, dx: Float, dy: Float) {
            if (edge == MOVE) {
                moveBy(dx, dy)
            } else {
                // In grow mode only the deltas along the grabbed axes pass on, so dragging the
                // left edge ignores vertical motion.
                val xDelta = if (((edge and (GROW_LEFT_EDGE or GROW_RIGHT_EDGE)) != 0)) dx else 0f
                val yDelta = if (((edge and (GROW_TOP_EDGE or GROW_BOTTOM_EDGE)) != 0)) dy else 0f
                resizeEdges(
                    edge,
                    xDelta,
                    yDelta,
                    minSize,
                    minSize
                )
            }
        }

        /**
         * Move the cropping area by the specified (dx, dy) offset
         *
         * @param dx Change to the X value
         * @param dy Change to the Y value
         *
         */
        fun moveBy(dx: Float, dy: Float) {
            // Captured before the offset so that the old position is the one invalidated.
            val invalidRect: Rect = cropRect
            // Offset first, then push back inside. The first correction shifts right/down by
            // however far left/top passed the image, for example +20 when left ends at -20 against
            // an image left of 0. The second shifts left/up by however far right/bottom passed the
            // image's right or bottomLimit. If the area is larger than the bounds, the second runs
            // last and wins.
            cropBounds.offset(dx, dy)
            cropBounds.offset(
                max(
                    0.0,
                    (imageBounds.left - cropBounds.left).toDouble()
                ).toFloat(), max(
                    0.0,
                    (imageBounds.top - cropBounds.top).toDouble()
                ).toFloat()
            )
            cropBounds.offset(
                min(
                    0.0,
                    (imageBounds.right - cropBounds.right).toDouble()
                ).toFloat(), min(
                    0.0,
                    (bottomLimit - cropBounds.bottom).toDouble()
                ).toFloat()
            )

            // redraw the area the cropping area covered before the move
            view.invalidate(invalidRect)
        }

        /**
         * Set the mode of this controller
         *
         * @param mode the mode the controller should be in
         * @see ModifyMode
         */
        fun setMode(mode: ModifyMode) {
            // Invalidates only on an actual change. Enum constants are singletons, so identity
            // comparison matches equality.
            if (mode !== this.mode) {
                this.mode = mode
                view.invalidate()
            }
        }

        /**
         * Setup this CropAreaController for a Bitmap. The cropping area is placed inside
         * the image bounds and defaults to a square in the center of the image
         *
         * @param imageRect Original image bounds
         */
        fun setupImageRect(imageRect: Rect) {
            // start by grabbing the right coordinates
            val smallestDim = min(
                (imageRect.right - imageRect.left).toDouble(),
                maxWidth.toInt().toDouble()
            ).toInt()
            // The initial area is a square whose side is the smallest of the image width, maxWidth
            // truncated to whole pixels, and the image height. Example: a 0,0-1080,1500 rect at
            // density 3 (maxWidth 780) gives side 780 starting at (150, 360).
            val edgeDim = min(
                (imageRect.bottom - imageRect.top).toDouble(),
                smallestDim.toDouble()
            ).toInt()
            // Integer division, so an odd leftover puts the extra pixel after the square.
            val horizontalStart = ((imageRect.left + imageRect.right - edgeDim) / 2)
            val verticalStart = ((imageRect.top + imageRect.bottom - edgeDim) / 2)

            // possibly move our low-end in response to padding
            bottomLimit = min(
                (view.bottom - TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    48f,
                    metrics
                ).toInt()).toDouble(),
                imageRect.bottom.toDouble()
            ).toInt()
            // The bottomLimit computed above subtracts the 48dp margin from the view bottom on
            // every call. The
            // square set here is not clamped to it.
            cropBounds.set(
                Rect(
                    horizontalStart,
                    verticalStart,
                    horizontalStart + edgeDim,
                    verticalStart + edgeDim
                )
            )
            // moveBy and resizeEdges clamp against these left, top and right values.
            imageBounds.set(imageRect)
            cropRect.set(imageRect)
            mode = ModifyMode.None
        }

        // Each flag is a separate bit so edges can be combined; "none" is bit 0, not zero.
        companion object {
            /**
             * Grow left edge
             */
            const val GROW_LEFT_EDGE: Int = 1 shl 1

            /**
             * Grow right edge
             */
            const val GROW_RIGHT_EDGE: Int = 1 shl 2

            /**
             * Grow top edge
             */
            const val GROW_TOP_EDGE: Int = 1 shl 3

            /**
             * Grow bottom edge
             */
            const val GROW_BOTTOM_EDGE: Int = 1 shl 4

            /**
             * Move this object
             */
            const val MOVE: Int = 1 shl 5

            /**
             * Flag indicating that no edges are being dragged
             */
            const val GROW_NONE: Int = 1 shl 0
        }

        init {
            // context and handleThickness are initialized at their declarations, which come before
            // this block, so both are ready here.
            this.metrics = context.resources.displayMetrics
            this.clipPath = Path()
            this.mode = ModifyMode.None
            this.edgeTolerance = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                13f,
                metrics
            )
            this.handlePath = Path()
            this.handleLength = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                50f,
                metrics
            )
            this.cornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8f,
                metrics
            )
            this.handlePaint = Paint()
            handlePaint.setColor(Color.WHITE)
            handlePaint.setStyle(Paint.Style.STROKE)
            handlePaint.setStrokeWidth(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    handleThickness,
                    metrics
                )
            )
            handlePaint.setAntiAlias(true)
            // Example: density 2 gives handleLength 100px and minSize 198px. At minimum size, the
            // two handle arms along one edge then overlap by 2px.
            this.minSize = 2 * handleLength - 2f
            this.maxWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                260f,
                metrics
            )
            // Starts as a 48dp margin. setupImageRect replaces it with an absolute bottom
            // coordinate.
            this.bottomLimit = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                48f,
                metrics
            ).toInt()
            this.overlayPaint = Paint()
            overlayPaint.setColor(Color.argb(125, 50, 50, 50))
        }
    }
}
