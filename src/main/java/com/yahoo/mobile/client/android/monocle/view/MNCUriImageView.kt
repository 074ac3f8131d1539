package com.yahoo.mobile.client.android.monocle.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment.IMNCImageLoadingStatusListener
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.view.MNCScaleType.Center
import com.yahoo.mobile.client.android.monocle.view.MNCScaleType.CenterCrop
import com.yahoo.mobile.client.android.monocle.view.MNCScaleType.CenterInside
import com.yahoo.mobile.client.android.monocle.view.MNCScaleType.FitCenter
import com.yahoo.mobile.client.android.monocle.view.MNCScaleType.FitEnd
import com.yahoo.mobile.client.android.monocle.view.MNCScaleType.FitStart
import com.yahoo.mobile.client.android.monocle.view.MNCScaleType.FitXY
import kotlin.math.min

/**
 * An image view that loads the image from URI.
 */
@SuppressLint("SupportAnnotationUsage")
open class MNCUriImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    private var url: String? = null
    private var scaleType: MNCScaleType? = null
    private var loadingImage = false
    private var statusListener: IMNCImageLoadingStatusListener? = null

    private val imageBounds = Rect()
    private val bitmapBounds = Rect()

    private var needApplyScaleTypeOnLayout = false
    private var enablePlaceholder = true
    /**
     * Bounds are the intrinsic size; onDraw scales it to fit. Throws the first time it is drawn if
     * the resource can't be resolved.
     */
    private val placeholderDrawable : Drawable by lazy {
        ContextCompat.getDrawable(context, placeholderResId)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        } ?: throw IllegalStateException("Can't find placeholder")
    }

    // Scale type applied when none has been set.
    private val defaultScaleType = MNCScaleType.FitCenter

    private val imageLoader =  MonocleEnvironment.config.imageLoader

    // Resource ID of the failure image that is meant to show up when loading fails.
    private var failureImageResId: Int = 0

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MNCUriImageView)
        try {
            failureImageResId = typedArray.getResourceId(R.styleable.MNCUriImageView_failureImage, 0)
            enablePlaceholder = typedArray.getBoolean(R.styleable.MNCUriImageView_enablePlaceholder, true)
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * Set after the init block in declaration order. It is only read by the lazy placeholder,
     * which runs after construction.
     */
    @DrawableRes
    private val placeholderResId: Int = MonocleEnvironment.config.let { config ->
        MNCThemeBuilder().build(context, config.appProperty)
    }.imagePlaceholderResId

    private fun fadeInImage() {
        // FitCenter is used when no scale type was ever set.
        setScaleType(scaleType ?: defaultScaleType)
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.ymnc_fadein))
    }

    /**
     * Lets the MNCScaleType overload reach the platform setter without going back through the
     * override above.
     */
    private fun setSuperScaleType(scaleType: ScaleType) {
        super.setScaleType(scaleType)
    }

    @JvmOverloads
    fun loadImage(url: String?, listener: IMNCImageLoadingStatusListener? = null) {
        // Stops any running fade-in before a new image replaces the current one.
        animation?.let {
            it.cancel()
            clearAnimation()
        }
        // A repeat of the current non-null URL is skipped and keeps the old listener. A null URL
        // is passed on every time.
        if (this.url == null || url != this.url) {
            this@MNCUriImageView.url = url
            loadingImage = true
            statusListener = listener
            imageLoader.loadImage(url, this@MNCUriImageView, loadingListener)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Shrinks the placeholder to fit the view but never enlarges it. For example, a 200x100
        // drawable in a 100x100 view gives scale 0.5, and in a 400x400 view it gives 1.
        if (loadingImage && enablePlaceholder) {
            val dw = placeholderDrawable.intrinsicWidth.toFloat()
            val dh = placeholderDrawable.intrinsicHeight.toFloat()
            val w = width.toFloat()
            val h = height.toFloat()
            val scaleX = w / dw
            val scaleY = h / dh
            val scale = min(min(scaleX, scaleY), 1f)
            val translateX = (imageBounds.width() - dw * scale) * 0.5f + imageBounds.left
            val translateY = (imageBounds.height() - dh * scale) * 0.5f + imageBounds.top
            canvas.save()
            canvas.scale(scale, scale)
            canvas.translate(translateX, translateY)
            placeholderDrawable.draw(canvas)
            canvas.restore()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // View-local size; it stays empty until the first layout, which is how onLoadComplete
        // knows to defer.
        imageBounds.set(0, 0, right - left, bottom - top)

        // Set by onLoadComplete when the bitmap arrived before the view had a size. It is cleared
        // so the fade-in runs once per load.
        if (needApplyScaleTypeOnLayout) {
            fadeInImage()
            needApplyScaleTypeOnLayout = false
        }
    }

    /**
     * Enables or disables the placeholder when image is loading.
     *
     * @param enable The flag to enable or disable placeholder.
     */
    fun setEnablePlaceholder(enable: Boolean) {
        this.enablePlaceholder = enable
    }

    /**
     * Sets the failure image. The failure image will be shown if the image URI is invalid
     * or the image cannot be loaded.
     *
     * @param failureImageResId The drawable resource ID of the failure image.
     */
    fun setFailureImage(@DrawableRes failureImageResId: Int) {
        this.failureImageResId = failureImageResId
    }

    /**
     * Sets the bitmap directly and forgets the URL loaded before.
     */
    override fun setImageBitmap(bm: Bitmap?) {
        // Clearing the URL lets a later loadImage with the previous URL load again instead of
        // being skipped.
        url = null
        super.setImageBitmap(bm)
    }

    /**
     * Sets the drawable directly and forgets the URL loaded before.
     */
    override fun setImageDrawable(drawable: Drawable?) {
        url = null
        super.setImageDrawable(drawable)
    }

    /**
     * Sets the resource directly and forgets the URL loaded before.
     */
    override fun setImageResource(resId: Int) {
        url = null
        super.setImageResource(resId)
    }

    /**
     * Sets the URI directly and forgets the URL loaded before.
     */
    override fun setImageURI(uri: Uri?) {
        url = null
        super.setImageURI(uri)
    }

    /**
     * Maps the platform type onto MNCScaleType. Null and types without a match, such as MATRIX,
     * are ignored.
     */
    override fun setScaleType(scaleType: ScaleType?) {
        when(scaleType) {
            ScaleType.FIT_START -> setScaleType(FitStart)
            ScaleType.FIT_CENTER -> setScaleType(FitCenter)
            ScaleType.FIT_END -> setScaleType(FitEnd)
            ScaleType.FIT_XY -> setScaleType(FitXY)
            ScaleType.CENTER_CROP -> setScaleType(CenterCrop)
            ScaleType.CENTER -> setScaleType(Center)
            ScaleType.CENTER_INSIDE -> setScaleType(CenterInside)
            else -> {}
        }
    }

    /**
     * Sets the scale type of this image view.
     */
    fun setScaleType(scaleType: MNCScaleType) {
        this.scaleType = scaleType
        setSuperScaleType(scaleType.imageViewScaleType)
        // FocusCrop computes its matrix from both view and bitmap bounds. Those are only
        // meaningful after load and layout, which is why scale types are applied through
        // fadeInImage.
        if (scaleType is MNCScaleType.FocusCrop) {
            val matrix = Matrix()
            imageMatrix = scaleType.applyTransform(matrix, imageBounds, bitmapBounds)
        }
    }

    private val loadingListener = object : IMNCImageLoadingStatusListener {
        override fun onLoadComplete(imageView: ImageView, bitmap: Bitmap) {
            loadingImage = false
            statusListener?.onLoadComplete(this@MNCUriImageView, bitmap)

            // The scale type needs both the bitmap size and the view size, so it is applied
            // on layout if this view has not been laid out yet.
            bitmapBounds.set(0, 0, bitmap.width, bitmap.height)
            if (imageBounds.isEmpty) {
                needApplyScaleTypeOnLayout = true
            } else {
                fadeInImage()
            }
        }

        override fun onLoadFailed(cause: Throwable?) {
            loadingImage = false
            // 0 means no failure image is set, and the view keeps what it already shows.
            if (failureImageResId != 0) {
                setImageResource(failureImageResId)
            }
            statusListener?.onLoadFailed(cause)
        }

        override fun onLoadStarted() {
            // This also clears the stored URL, as every setImage* override does.
            setImageResource(0) // Reset to placeholder if reusing this view to load.
            statusListener?.onLoadStarted()
        }
    }
}
