package com.yahoo.mobile.client.share.animatedview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An {@link android.view.View} that supports image resources that are animated or are static
 * bitmaps.
 *
 * <ul>
 * <li>Either call {@link #setGif} to display a animated image; or {@link #setStaticBitmap} to 
 * display a static image.</li>
 * <li>When setting a animated image, the first frame of the image is displayed. Use
 * {@link #play} to play an animation.</li>
 * <li>The image is stretched to fill the view.</li>
 * </ul>
 */
public class AnimatedView extends View {
    public static final int IMAGE_TYPE_UNKNOWN = 0;

    public static final int IMAGE_TYPE_STATIC = 1;

    public static final int IMAGE_TYPE_DYNAMIC = 2;

    /**
     * Cache of scaled bitmaps keyed by source path and view size, then by layer.
     */
    private static final Map<String, SparseArray<Bitmap>> CACHE
            = new HashMap<String, SparseArray<Bitmap>>();

    /**
     * Cache of decoded frames keyed by frame index.
     */
    private final SparseArray<Bitmap> FRAME_CACHE = new SparseArray<Bitmap>();

    /**
     * Executor used to decode images off the UI thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Matrix for transformation.
     */
    private Matrix matrix = new Matrix();

    /**
     * Decoder for the animated content.
     */
    private GifDecoder decoder;

    /**
     * If this is a static bitmap, set it here.
     */
    private Bitmap bitmap;

    /**
     * Resource id of animated content.
     */
    private int resourceId;

    /**
     * Local file path of animated content.
     */
    private String filePath;

    /**
     * InputStream of animated content.
     */
    private InputStream inputStream;

    /**
     * Cached paint used to draw bitmaps.
     */
    private Paint bitmapPaint = null;

    /**
     * Cached paint used to draw the gradient placeholder.
     */
    private Paint gradientPaint = null;

    /**
     * Cached paint to use to draw with.
     */
    private Paint paint = null;

    /**
     * Cached destination rectangle.
     */
    private Rect destRect = null;

    /**
     * Cached source rectangle.
     */
    private Rect srcRect = null;

    /**
     * Current progress, range: from 0 to 1.
     */
    private float progress;

    /**
     * 0 or less hides the drawing, and values below 255 fade the bitmap.
     */
    private int alpha = 255;

    private int backgroundColor = Color.argb(alpha, 255, 0, 0);

    private int foregroundColor = Color.WHITE;

    private boolean renderLuminance = false;

    /**
     * Flag to signal a layout is needed. This is primarily to ensure that we only recompute
     * the image matrix when necessary.
     */
    private boolean needsLayout = false;

    /**
     * Type of image being displayed. One of {@link #IMAGE_TYPE_UNKNOWN IMAGE_TYPE_UNKNOWN},
     * {@link #IMAGE_TYPE_STATIC IMAGE_TYPE_STATIC}, or
     * {@link #IMAGE_TYPE_DYNAMIC IMAGE_TYPE_DYNAMIC}.
     */
    public int imageType = IMAGE_TYPE_UNKNOWN;

    /**
     * Used to keep track of the decoding state. Can take one of
     * {@link #DECODE_STATUS_UNDECODE DECODE_STATUS_UNDECODE},
     * {@link #DECODE_STATUS_DECODING DECODE_STATUS_DECODING}, or
     * {@link #DECODE_STATUS_DECODED DECODE_STATUS_DECODED}.
     */
    public static final int DECODE_STATUS_UNDECODE = 0;
    public static final int DECODE_STATUS_DECODING = 1;
    public static final int DECODE_STATUS_DECODED = 2;
    public int decodeStatus = DECODE_STATUS_UNDECODE;

    /**
     * Stays -1 until the first layout pass.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;

    /**
     * The boundary of the View.
     */
    protected int mViewWidth = -1;
    protected int mViewHeight = -1;

    private boolean debugEnabled = false;

    /**
     * Time in elapsedRealtime milliseconds when the current frame began showing.
     */
    private long frameStartTime;

    /**
     * Frame index counted from startFrame, not from the first frame of the content.
     */
    private int frameIndex;

    private boolean playing = false;

    private int startFrame;

    private Paint staticTintPaint = new Paint();

    private Paint debugPaint = new Paint();

    private Point offset = new Point();

    /**
     * Runnable that redraws the view for the next frame.
     */
    private Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            // Force a redraw.
            invalidate();
        }
    };

    public AnimatedView(final Context context) {
        super(context);
    }

    public AnimatedView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs);
    }

    /**
     * Creates a new {@link GifDecoder} and decodes the content in the background.
     */
    private void startDecode() {
        // The previous decoder is dropped and frame counters reset before a new decode, so indices
        // never refer to the old content.
        release();
        frameIndex = 0;
        startFrame = 0;

        final GifDecoder newDecoder = new GifDecoder();
        decoder = newDecoder;

        // Compose mode and foreground color are read only here. Later calls to setRenderLuminance
        // or setForegroundColor take effect at the next decode.
        if (renderLuminance) {
            decoder.setCompose(GifDecoder.ComposeMode.LUMINANCE);
        }

        decoder.setForegroundColor(foregroundColor);

        decodeStatus = DECODE_STATUS_DECODING;

        EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                InputStream in = getInputStream();
                newDecoder.read(in, -1);
                // A stream opened here from the file path or resource is closed after reading; a
                // stream set by the caller is left to the caller.
                if (in != null && in != inputStream) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // ignored
                    }
                }
                newDecoder.advance();

                // A decoded size of 0 in either dimension means the content is treated as a static
                // image.
                if (newDecoder.width == 0 || newDecoder.height == 0) {
                    imageType = IMAGE_TYPE_STATIC;
                } else {
                    imageType = IMAGE_TYPE_DYNAMIC;
                }

                // Reset the View as our image type has been determined.
                postInvalidate();

                // Timing is reset before the status flips to DECODED, so the first playing draw
                // measures the delay from the end of decoding.
                frameStartTime = SystemClock.elapsedRealtime();

                decodeStatus = DECODE_STATUS_DECODED;
            }

        });
    }

    /**
     * Rollback the image to previous frame.
     */
    private void rewindFrame() {
        if (decoder == null || decoder.getFrameCount() == 0) {
            return;
        }

        // Going back from frame 0 wraps to the last frame only if that frame is already in
        // FRAME_CACHE. Otherwise the index stays at 0. Rewinding never moves the decoder.
        if (frameIndex == 0) {
            Bitmap bitmap = FRAME_CACHE.get(decoder.getFrameCount() - 1);
            if (bitmap != null) {
                frameIndex = decoder.getFrameCount() - 1;
            }
        } else {
            frameIndex--;
        }
    }

    /**
     * Advance the image to next frame.
     */
    private void advanceFrame() {
        if (decoder == null || decoder.getFrameCount() == 0) {
            return;
        }

        // frameIndex counts from startFrame, so the decoder is only advanced when its current
        // frame is the absolute frame being left. With 10 frames, startFrame 7 and frameIndex 4,
        // the absolute index is (7 + 4) % 10 = 1.
        int index = (startFrame + frameIndex) % decoder.getFrameCount();

        if (index == decoder.getCurrentFrameIndex()) {
            decoder.advance();
        }

        // frameIndex wraps to 0 after the last frame, so with 10 frames, 9 becomes 0.
        frameIndex = (frameIndex + 1) % decoder.getFrameCount();
    }

    /**
     * Resets the image type (static or dynamic) and decoding status. This is
     * only called when setting a new resource.
     */
    private void resetState() {
        imageType = IMAGE_TYPE_UNKNOWN;
        decodeStatus = DECODE_STATUS_UNDECODE;
        // FRAME_CACHE belongs to this view and is keyed by frame index, so clearing it here affects
        // only this instance. The same holds for play, stop and setVisibility.
        FRAME_CACHE.clear();

        if (bitmap == null) {
            playing = false;
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // A supplied bitmap marks the view as playing. setStaticBitmap clears this again after
            // resetState returns.
            playing = true;
        }

        // A decode is started even when only a static bitmap is set and no source exists.
        startDecode();
    }

    /**
     * Gets the {@link InputStream} of the stream, file path or resource id. If no
     * resource is specified, null is returned.
     *
     * @return The {@link InputStream} of the content. Can be null.
     */
    private InputStream getInputStream() {
        InputStream in;

        // Sources are tried in order: stream, then file path, then resource id. A file that cannot
        // be opened falls through to the resource id, which is used only when positive.
        if (inputStream != null) {
            in = inputStream;
        } else {
            in = null;

            if (filePath != null) {
                try {
                    in = new FileInputStream(filePath);
                } catch (FileNotFoundException fnfe) {
                    if (Log.sLogLevel <= 3) {
                        fnfe.printStackTrace();
                    }
                }
            }

            if (in == null && resourceId > 0) {
                in = getContext().getResources().openRawResource(resourceId);
            }
        }

        return in;
    }

    /**
     * @param src
     *            The bitmap to display.
     */
    private void setBitmap(final Bitmap src) {
        bitmap = scaleBitmap(src, -1);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes this view's entry from the static cache so scaled bitmaps are not kept after
        // detaching.
        clearCache();
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        final int top = getPaddingTop();
        final int bottom = getPaddingBottom();
        final int left = getPaddingLeft();
        final int right = getPaddingRight();

        // Content size excludes padding and can be negative if padding exceeds the view size.
        mViewWidth = w - left - right;
        mViewHeight = h - top - bottom;

        // The layout is marked dirty even when the size is unchanged; only the gradient rebuild is
        // skipped below.
        markLayoutDirty();

        if (w == oldw && h == oldh) {
            return;
        }

        if (w > 0 && h > 0) {
            if (gradientPaint == null) {
                gradientPaint = new Paint();
            } else {
                gradientPaint.reset();
            }

            gradientPaint.setStyle(Paint.Style.FILL);
            gradientPaint.setAntiAlias(true);

            int color1 = Color.argb(255, 64, 64, 64);
            int color2 = Color.argb(255, 16, 16, 16);

            // The gradient runs diagonally across the padded content area, from top-left to
            // bottom-right.
            Shader shader = new LinearGradient(left, top, w - right, h - bottom,
                    color1, color2, Shader.TileMode.CLAMP);
            gradientPaint.setShader(shader);
        } else {
            // With no area there is no gradient, so a view without an image draws nothing.
            gradientPaint = null;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // scaleBitmap depends on the measured size, so the bitmap is rescaled after every measure.
        if (bitmap != null) {
            setBitmap(bitmap);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        drawView(canvas);
    }

    /**
     * Clears the image cache for the given url.
     *
     * @param url
     *            The url of downloaded image to reload.
     */
    public void deletedFile(String url) {
        if (!Util.isEmpty(url)) {
            // Only the entry for the current measured size is removed; entries for other sizes
            // stay cached.
            CACHE.remove(buildCacheKey(url, getMeasuredWidth(), getMeasuredHeight()));
        }
    }

    /**
     * Returns the current progress.
     *
     * @return The progress.
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Puts the next frame of animated image.
     */
    public void nextFrame() {
        if (decodeStatus == DECODE_STATUS_DECODED) {
            advanceFrame();
            invalidate();
        }
    }

    /**
     * Pauses the animated image at the current frame.
     */
    public void pause() {
        playing = false;
        invalidate();
    }

    /**
     * Plays the animated image.
     */
    public void play() {
        frameStartTime = SystemClock.elapsedRealtime();
        playing = true;
        frameIndex = 0;
        // Without a decoder, startFrame falls back to 0.
        // startFrame is taken from the decoder so that frameIndex 0 is the frame it currently
        // holds.
        startFrame = decoder == null ? 0 : decoder.getCurrentFrameIndex();
        // Frame numbering restarts relative to the new startFrame, so cached frames from before
        // would be mismatched.
        FRAME_CACHE.clear();
        invalidate();
    }

    /**
     * Puts the previous frame of animated image.
     */
    public void prevFrame() {
        if (decodeStatus == DECODE_STATUS_DECODED) {
            rewindFrame();
            invalidate();
        }
    }

    /**
     * Releases native resources associated with the {@link GifDecoder}.
     */
    public void release() {
        if (decoder != null) {
            decoder = null;
        }
    }

    /**
     * @param foregroundColor
     *            The foreground color passed to the decoder.
     */
    public void setForegroundColor(final int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public void setGif(final String filePath) {
        // A repeated path is ignored, and an empty path changes nothing.
        if (this.filePath == null || !this.filePath.equals(filePath)) {
            if (Util.isEmpty(filePath)) {
                // do nothing.
            } else {
                // Decode the static image and set it to the layout.
                Bitmap src = BitmapFactory.decodeFile(filePath);
                setGif(filePath, src);
            }
        }
    }

    void setImageMatrix(Matrix m) {
        postInvalidate();
    }

    /**
     * Starts or stops the animation.
     *
     * @param playing
     *            Whether the animation should play.
     */
    public void setPlaying(boolean playing) {
        if (playing) {
            play();
        } else {
            stop();
        }
    }

    public void setProgress(float progress) {
        // Progress can only be set while paused; during playback the timer drives the frame index.
        if (playing) {
            return;
        }

        if (decodeStatus == DECODE_STATUS_DECODED && decoder.getFrameCount() > 0) {
            // Progress maps linearly onto frame indices and is truncated. With 10 frames, progress
            // 0.5 gives (9 * 0.5) = 4.5, so frame 4, and progress 1 gives frame 9.
            int index = (int) ((decoder.getFrameCount() - 1) * progress);

            while (index < frameIndex) {
                rewindFrame();
            }

            while (index > frameIndex) {
                advanceFrame();

                // Each frame stepped over while moving forward is stored, so later rewinds and
                // paused draws read it from FRAME_CACHE instead of asking the decoder again.
                if (FRAME_CACHE.get(frameIndex) == null) {
                    Bitmap nextFrame = decoder.getNextFrame();
                    FRAME_CACHE.put(frameIndex, Bitmap.createBitmap(nextFrame));
                }
            }

            this.progress = progress;
            invalidate();
        }
    }

    public void setRenderLuminance(boolean renderLuminance) {
        this.renderLuminance = renderLuminance;
    }

    /**
     * Stops playback, clears the previous content and displays the given
     * static bitmap.
     *
     * @param bitmap
     *            The bitmap to display.
     */
    public void setStaticBitmap(final Bitmap bitmap) {
        stop();

        // Nuke all previous data.
        resourceId = 0;
        filePath = null;
        inputStream = null;

        // Apply the static bitmap content internally.
        setBitmap(bitmap);
        resetState();

        // Ensure state is cleared.
        playing = false;
    }

    /**
     * Sets the current paint tint for the static animated view.
     *
     * @param color
     *            ARGB to tint over the entire bitmap. Set to 0x00000000 for no
     *            tint.
     */
    public void setStaticTint(final int color) {
        staticTintPaint.setColorFilter(new PorterDuffColorFilter(color,
                PorterDuff.Mode.MULTIPLY));
        invalidate();
    }

    @Override
    public void setVisibility(final int visibility) {
        // A hidden view stops playback and drops its frame cache.
        if (visibility != View.VISIBLE) {
            stop();
            FRAME_CACHE.clear();
        }
        super.setVisibility(visibility);
    }

    /**
     * Stops all animations and returns to the 1st frame.
     */
    public void stop() {
        playing = false;
        frameIndex = 0;
        // Without a decoder, startFrame falls back to 0.
        startFrame = decoder == null ? 0 : decoder.getCurrentFrameIndex();
        FRAME_CACHE.clear();
        invalidate();
    }

    /**
     * Removes the cached bitmaps for the current view dimensions.
     */
    private void clearCache() {
        CACHE.remove(getCacheKey(getMeasuredWidth(), getMeasuredHeight()));
    }

    /**
     * Makes sure the matrix is recalculated at next draw. Should be called
     * before an invalidate.
     */
    void markLayoutDirty() {
        needsLayout = true;
    }

    private String getCacheKey(int maxWidth, int maxHeight) {
        // A view without a file path is given a random id so its scaled bitmaps get a cache key of
        // their own. The id is stored in filePath, so getInputStream will later try to open it as
        // a file.
        if (Util.isEmpty(filePath)) {
            filePath = UUID.randomUUID().toString();
        }
        return buildCacheKey(filePath, maxWidth, maxHeight);
    }

    /**
     * @param filePath
     *            The gif file for this ImageView.
     * @param bitmap
     *            The bitmap to display if the input stream is static.
     */
    public void setGif(final String filePath, Bitmap bitmap) {
        // Nuke all previous data.
        resourceId = 0;
        this.filePath = filePath;
        inputStream = null;

        // Apply the animated content internally.
        setBitmap(bitmap);
        resetState();
    }
    
    private String buildCacheKey(String url, int maxWidth, int maxHeight) {
        if (Util.isEmpty(url)) {
            return null;
        }
        // For example, "/sdcard/a.gif" at 200 x 100 gives "/sdcard/a.gif-200x100". An empty url
        // gives a null key.
        return (url + "-" + maxWidth + "x" + maxHeight);
    }

    /**
     * Scales bitmaps that are at least as large as the view down to the view
     * size and caches the result per layer. Smaller images are left as is.
     *
     * @param src
     *            The incoming bitmap.
     * @return The scaled bitmap.
     */
    private Bitmap scaleBitmap(final Bitmap src, int layer) {
        if (src == null) {
            return null;
        }

        // Ensure we have a maxWidth and maxHeight.
        int maxWidth = getMeasuredWidth();
        int maxHeight = getMeasuredHeight();

        // Don't downscale if we don't have to.
        if (maxHeight > src.getHeight() || maxWidth > src.getWidth()) {
            return src;
        }

        // Create a cache key to reuse.
        final String cacheKey = getCacheKey(maxWidth, maxHeight);

        // Add a cache entry slot if none exists.
        if (!CACHE.containsKey(cacheKey)) {
            CACHE.put(cacheKey, new SparseArray<Bitmap>());
        }

        // Get the 2nd level bitmap cache.
        SparseArray<Bitmap> cache = CACHE.get(cacheKey);
        if (!Util.isEmpty(cache)) {
            Bitmap bitmap = cache.get(layer);
            if (bitmap != null) {
                return bitmap;
            }
        }

        Bitmap scaledSrcBitmap = src;
        // Before the first measure the measured size is 0, so the source is returned unscaled,
        // even though a cache slot was already added above.
        if (maxWidth > 0 && maxHeight > 0 && src != null) {
            scaledSrcBitmap = Bitmap.createScaledBitmap(src, maxWidth, maxHeight, true);

            // Place the scaled bitmap in the cache if valid.
            if (scaledSrcBitmap != null && layer >= 0) {
                cache.put(layer, scaledSrcBitmap);
            }
        }

        return scaledSrcBitmap;
    }

    /**
     * @param in
     *            The incoming {@link InputStream}.
     * @param bitmap
     *            The bitmap to display if the InputStream is static.
     */
    public void setGif(final InputStream in, Bitmap bitmap) {
        // Nuke all previous data.
        resourceId = 0;
        filePath = null;

        // Apply the animated content internally.
        this.inputStream = in;
        setBitmap(bitmap);
        resetState();
    }

    /**
     * @param resId
     *            The gif source.
     */
    public void setGif(final int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        setGif(resId, bitmap);
    }

    /**
     * @param resId
     *            The gif source.
     * @param bitmap
     *            The bitmap to display if the input stream is static.
     */
    public void setGif(final int resId, Bitmap bitmap) {
        // Nuke previous data.
        filePath = null;
        inputStream = null;

        // Apply the animated content internally.
        this.resourceId = resId;
        setBitmap(bitmap);
        resetState();
    }

    private void drawView(final Canvas canvas) {
        // An alpha of 0 or less draws nothing at all.
        if (alpha <= 0) {
            return;
        }

        final int cWidth = canvas.getWidth();
        final int cHeight = canvas.getHeight();

        if (destRect == null) {
            destRect = new Rect(0, 0, 0, 0);
        }

        if (srcRect == null) {
            srcRect = new Rect(0, 0, 0, 0);
        }

        if (paint == null) {
            paint = new Paint();
        }

        final int mTop = getPaddingTop();
        final int mBottom = getPaddingBottom();
        final int mLeft = getPaddingLeft();
        final int mRight = getPaddingRight();

        // Get the visible canvas area after adjusting for padding.
        final int cWidthVisible = cWidth - mLeft - mRight;
        final int cHeightVisible = cHeight - mTop - mBottom;

        // Nothing is drawn when padding consumes the whole canvas.
        if (cWidthVisible <= 0 || cHeightVisible <= 0) {
            return;
        }

        // Determine if we need to do a delay before the next
        // invalidation.
        boolean doDelay = false;

        // Determine if we need to draw a background.
        boolean drawBackground = false;

        Bitmap src = null;

        switch (decodeStatus) {
            case DECODE_STATUS_UNDECODE:
                // If we do not decode, but already have a static
                // bitmap, draw
                // that bitmap without decoding.
                if (bitmap == null) {
                    drawBackground = true;
                } else {
                    src = bitmap;
                }

                // Decoding starts lazily from a draw when playback was requested before any decode
                // began.
                if (playing) {
                    startDecode();
                }
                break;

            case DECODE_STATUS_DECODING:
                // We are currently decoding. Use the static bitmap
                // and repeat the invalidation.
                src = bitmap;
                // While decoding, the static bitmap, which may be null, is shown and the view
                // redraws itself until the status becomes DECODED.
                doDelay = true;
                break;

            case DECODE_STATUS_DECODED:
                if (imageType == IMAGE_TYPE_STATIC) {
                    if (bitmap == null) {
                        drawBackground = true;
                    } else {
                        src = bitmap;
                    }
                } else if (imageType == IMAGE_TYPE_DYNAMIC) {

                    if (playing) {
                        final long time = SystemClock.elapsedRealtime();

                        // The timing check uses the delay of the decoder's current frame, and
                        // frameStartTime is only reset when a frame actually advances.
                        src = decoder.getNextFrame();

                        // If the previous delay has passed, move to the
                        // next frame.
                        if (frameStartTime + decoder.getDelay(decoder.getCurrentFrameIndex())
                                < time) {
                            // Keep track of the current frame start time so
                            // we can detect the delay between it and the
                            // next frame.
                            frameStartTime = time;
                            advanceFrame();
                        }

                        // Each draw while playing posts another redraw, so the animation keeps
                        // running without outside calls until playing is cleared.
                        postDelayed(frameRunnable, decoder.getDelay(frameIndex));
                    } else {
                        // While paused, repeated draws reuse the cached frame and do not pull new
                        // frames from the decoder.
                        if (FRAME_CACHE.get(frameIndex) != null) {
                            src = FRAME_CACHE.get(frameIndex);
                        } else {
                            src = decoder.getNextFrame();
                            FRAME_CACHE.put(frameIndex, Bitmap.createBitmap(src));
                        }
                    }

                } else {
                    src = bitmap;
                }
                break;

            default:
                break;
        }

        int srcWidth = -1;
        int srcHeight = -1;

        if (src != null) {
            srcWidth = src.getWidth();
            srcHeight = src.getHeight();
        } else {
            srcWidth = cWidthVisible;
            srcHeight = cHeightVisible;
        }

        if (needsLayout) {
            // Translation matrix for centering a scaled animated
            // image.
            needsLayout = false;

            imageWidth = srcWidth;
            imageHeight = srcHeight;
            // This centers the image in the content area. A 300 x 200 view with a 100 x 50 image
            // gives an offset of (100, 75).
            offset.x = mViewWidth / 2 - imageWidth / 2;
            offset.y = mViewHeight / 2 - imageHeight / 2;

            matrix.postTranslate(offset.x, offset.y);
        }

        // Scale the destination rectangle to the visible width, keeping the aspect ratio.
        final int dWidth = cWidthVisible;
        // The destination keeps the source aspect ratio at the full visible width, using integer
        // division. A 200 x 100 source in a 300-wide area gives a height of 150. Without a source,
        // both sizes equal the visible area.
        final int dHeight = srcHeight * cWidthVisible / srcWidth;

        // Find the center point of the rectangle.
        final int cLeft = (cWidthVisible - dWidth) / 2 + mLeft;
        // If the scaled height exceeds the visible height, cTop lands above the top padding. A
        // visible height of 100 with dHeight 150 gives mTop - 25.
        final int cTop = (cHeightVisible - dHeight) / 2 + mTop;

        // Create the new destination rectangle for drawing.
        destRect.set(cLeft, cTop, cLeft + dWidth, cTop + dHeight);

        // Create the new source rectangle.
        if (src != null) {
            srcRect.set(0, 0, srcWidth, srcHeight);
        }

        // Draw a background for the empty rectangle if needed.
        if (drawBackground) {
            // Draw the background color.
            paint.setColor(backgroundColor);

            // Top
            int stop = destRect.top;
            // With no image, the bands of the content area outside destRect are filled with the
            // background color, one per side.
            if (stop > mTop) {
                canvas.drawRect(mLeft, mTop, mLeft + cWidthVisible, stop, paint);
            }

            // Bottom
            int sbottom = destRect.bottom;
            if (sbottom < (mTop + cHeightVisible)) {
                canvas.drawRect(mLeft, sbottom, mLeft + cWidthVisible, mTop + cHeightVisible,
                        paint);
            }

            // Left
            int sleft = destRect.left;
            if (sleft > mLeft) {
                canvas.drawRect(mLeft, destRect.top, sleft, destRect.bottom, paint);
            }

            // Right
            int sright = destRect.right;
            if (sright < (mLeft + cWidthVisible)) {
                canvas.drawRect(sright, destRect.top, mLeft + cWidthVisible, destRect.bottom, paint);
            }
        }

        // Draw the image stretched over the view.
        if (src != null) {
            // Use static cached bitmap paint if needed.
            if (bitmapPaint == null) {
                bitmapPaint = new Paint();
            }

            // Bitmap will be drawn with filtering.
            bitmapPaint.reset();
            bitmapPaint.setFilterBitmap(true);

            // Paint with the opacity that is set.
            if (alpha < 255) {
                bitmapPaint.setAlpha(alpha);
            }

            // The bitmap is stretched to mViewWidth x mViewHeight from the canvas origin. The
            // aspect-fit destRect computed above therefore only places the background bars and the
            // gradient.
            destRect.set(0, 0, mViewWidth, mViewHeight);
            canvas.drawBitmap(src, srcRect, destRect, bitmapPaint);
        } else {
            // We have no image. Draw a gradient.
            if (gradientPaint != null) {
                // The placeholder gradient fills the aspect-fit rectangle computed above.
                canvas.drawRect(this.destRect, gradientPaint);
            }
        }

        if (debugEnabled) {
            if (debugPaint == null) {
                debugPaint = new Paint();

                debugPaint.setColor(Color.argb(128, 16, 192, 255));
            }

            int yh = cHeight - mBottom;
            int xw = cWidth - mRight;
            canvas.drawRect(mLeft, mTop, xw, yh, debugPaint);
        }

        // We are in the middle of decoding. Be sure to keep drawing for updates.
        if (doDelay) {
            invalidate();
        }

    }
}
