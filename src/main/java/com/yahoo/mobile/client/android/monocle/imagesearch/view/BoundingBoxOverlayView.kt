/*
 * Overlays image-recognition results with one clickable label per recognition id, and reuses each
 * label view across updates. setInferenceResult creates holders for unseen ids and binds the new
 * data. For every holder, it then chooses to spring the label to its box center, place it there at
 * once, or hide it, by comparing the current result with the stored previous one. Taps on label
 * buttons flow through clickListener; the OnLabelClickListener variant unwraps the bound label and
 * maps its box into query-image coordinates. onDraw paints boxes, crosshairs and captions only
 * while showOverlay is true.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.yahoo.mobile.client.android.libs.planeswalker.clickthrottle.throttle
import com.yahoo.mobile.client.android.libs.planeswalker.listing.OnViewHolderClickListener
import com.yahoo.mobile.client.android.libs.planeswalker.listing.ViewHolderEvent
import com.yahoo.mobile.client.android.libs.planeswalker.listing.configuration
import com.yahoo.mobile.client.android.libs.planeswalker.listing.setData
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.dp
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.sp
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.imagesearch.model.BoundingBoxLabel

class BoundingBoxOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : ConstraintLayout(context, attrs, defStyle) {
    /**
     * Receives taps from every label button; until a listener is set, taps are dropped.
     */
    private var clickListener: OnViewHolderClickListener? = null

    private var showOverlay = false

    private val boxPaint = Paint().apply {
        color = Color.BLUE
        style = Paint.Style.STROKE
        strokeWidth = dp(2)
        isAntiAlias = true
    }

    private val textPaint = TextPaint().apply {
        color = Color.BLUE
        textSize = sp(15)
        isAntiAlias = true
    }

    /**
     * getFontMetrics(null) returns the font's recommended line spacing, used to lift captions
     * above the box.
     */
    private val fontSpacing = textPaint.getFontMetrics(null)

    /**
     * The previously applied result: it tells moved labels from new ones and is what drawLabels
     * paints.
     */
    private val labels = mutableListOf<BoundingBoxLabel>()

    /**
     * Indexed directly by recognition id in drawLabels.
     */
    private val colors = listOf(
        Color.parseColor("#339C27B0"),
        Color.parseColor("#33009688"),
        Color.parseColor("#33CDDC39"),
        Color.parseColor("#33FFC107"),
        Color.parseColor("#33795548")
    )

    private val appProperty: MNCAppProperty = MonocleEnvironment.config.appProperty
    private val theme: MNCTheme = MNCThemeBuilder().build(context, appProperty)

    /**
     * Keyed by recognition id. Entries are never removed, only hidden, so an id that returns
     * reuses its view.
     */
    private val holders = mutableMapOf<Int, BoundingBoxLabelViewHolder>()

    init {
        // onDraw() is only called when the overlay is shown.
        setWillNotDraw(!showOverlay)
    }

    /**
     * The holder inflates with this view as parent but is not added here; setInferenceResult adds
     * it. Each tap event carries the clicked view and its holder.
     */
    private fun createLabelViewHolder(): BoundingBoxLabelViewHolder {
        return BoundingBoxLabelViewHolder(this, theme).also {
            it.label.throttle.setOnClickListener { v ->
                val event = ViewHolderEvent(v, it, emptyList())
                clickListener?.onClicked(event)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (showOverlay) {
            drawLabels(canvas)
        }
    }

    fun setInferenceResult(labels: List<BoundingBoxLabel>?) {
        // A null result counts as empty, so every existing holder ends up hidden.
        val inferenceLabels = labels ?: emptyList()
        inferenceLabels.forEach { bbLabel ->
            val id = bbLabel.recognition.id
            // A view is created only for an id not seen before; if two labels share an id, the
            // later one's data wins.
            val holder = holders[id] ?: createLabelViewHolder().also {
                addView(it.itemView)
                holders[id] = it
            }

            // Stores the label in the holder's configuration, which the loop below and the click
            // handlers read back.
            holder.setData(0, bbLabel)
            holder.bindTo(bbLabel)
        }

        val allIds = inferenceLabels.map { it.recognition.id }
        val prevIds = this.labels.map { it.recognition.id }
        // Covers every holder, including ones left hidden from older results; they keep their last
        // data and fall to the hide branch.
        holders.forEach { (id, holder) ->
            val bbLabel = holder.configuration.data as? BoundingBoxLabel ?: return@forEach
            val targetX = bbLabel.viewRect.centerX()
            val targetY = bbLabel.viewRect.centerY()

            // Example: previous ids {1, 2} and new ids {2, 3}: id 2 springs to its new center, id
            // 3 jumps into place, and id 1 is hidden.
            val canShow = id in allIds
            when {
                // Shown before and now: move the holder by playing spring animation.
                canShow && id in prevIds -> {
                    holder.animateToPosition(targetX, targetY)
                    holder.animateToVisible(true)
                }

                // Newly shown: jump-cut to the target position.
                canShow -> {
                    holder.setPosition(targetX, targetY)
                    holder.setVisible(true)
                }

                // Not in the result: hide without animation.
                else -> {
                    holder.setVisible(false)
                }
            }
        }

        // The list is replaced only after the loop, because prevIds must reflect the previous
        // result during the comparison.
        this.labels.clear()
        this.labels.addAll(inferenceLabels)
        // Schedules a redraw on the next animation frame so onDraw reflects the new labels.
        postInvalidateOnAnimation()
    }

    fun setOnClickListener(listener: OnViewHolderClickListener) {
        clickListener = listener
    }

    /**
     * Hands a tapped label on with its box mapped into the query image.
     */
    fun setOnClickListener(listener: OnLabelClickListener) {
        setOnClickListener(object : OnViewHolderClickListener {
            override fun onClicked(event: ViewHolderEvent) {
                // Taps on a holder without bound label data are ignored.
                val label = event.holder.configuration.data as? BoundingBoxLabel ?: return
                val rect = label.recognition.rect
                // A fresh RectF is mapped, so the recognition's own rect is left unchanged.
                val queryBox = RectF(rect.minX, rect.minY, rect.maxX, rect.maxY)
                label.boxToQueryMatrix.mapRect(queryBox)
                listener.onLabelClicked(label, queryBox)
            }
        })
    }

    interface OnLabelClickListener {
        fun onLabelClicked(label: BoundingBoxLabel, queryBox: RectF)
    }

    private fun drawLabels(canvas: Canvas) {
        for (label in labels) {
            val id = label.recognition.id
            // The classification result
            val bbViewRect = label.viewRect
            val top = bbViewRect.top
            val left = bbViewRect.left
            val bottom = bbViewRect.bottom
            val right = bbViewRect.right

            // Example: title "cup" with confidence 0.873 gives "cup:0.87".
            val recognitionWithConfidence = label.recognition.title +
                    ":" +
                    String.format("%.2f", label.recognition.confidence)

            // draw rect and recognition
            boxPaint.color = colors[id]
            // Box and caption share the id's color.
            textPaint.color = colors[id]
            canvas.drawRect(bbViewRect, boxPaint)
            // The two lines form a crosshair through the box center.
            canvas.drawLine(
                left,
                bbViewRect.centerY(),
                right,
                bbViewRect.centerY(),
                boxPaint
            )
            canvas.drawLine(
                bbViewRect.centerX(),
                top,
                bbViewRect.centerX(),
                bottom,
                boxPaint
            )

            // The baseline sits half a line above the box top, so the caption rests just above the
            // box.
            canvas.drawText(recognitionWithConfidence, left, top - fontSpacing / 2, textPaint)
        }
    }
}
