/*
 * Runs object detection for an image-search camera screen and turns a chosen detection into a
 * query picture ready to upload. Input arrives three ways: live camera frames, a captured still,
 * or a picked photo file. Each is drawn into a square prediction bitmap and a square query bitmap,
 * and then schedulePrediction runs the recognizer off the main thread and posts labelled boxes in
 * view coordinates. All geometry rests on a chain of matrices built by setPreviewSize, which must
 * run first; until it does, preview frames and photo files are ignored. An atomic flag and a
 * one-permit semaphore keep predictions from overlapping, and every new input overwrites the two
 * shared bitmaps.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.viewmodel

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.media.Image
import android.media.ImageReader
import android.os.Build
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import com.yahoo.mobile.client.android.monocle.imagesearch.ImageSearchConstants
import com.yahoo.mobile.client.android.monocle.imagesearch.model.BoundingBoxLabel
import com.yahoo.mobile.client.android.monocle.imagesearch.model.BoxRect
import com.yahoo.mobile.client.android.monocle.imagesearch.model.DetectionState
import com.yahoo.mobile.client.android.monocle.imagesearch.model.ModelCategory
import com.yahoo.mobile.client.android.monocle.imagesearch.model.Recognition
import com.yahoo.mobile.client.android.monocle.imagesearch.operation.Yolo3Recognizer
import com.yahoo.mobile.client.android.monocle.imagesearch.utils.ImageSearchDebugUtils
import com.yahoo.mobile.client.android.monocle.imagesearch.utils.MNCTransformScaleType.CenterCrop
import com.yahoo.mobile.client.android.monocle.imagesearch.utils.MNCTransformScaleType.CenterInside
import com.yahoo.mobile.client.android.monocle.imagesearch.utils.MNCTransformScaleType.Fit
import com.yahoo.mobile.client.android.monocle.imagesearch.utils.TransformUtils.applyTransformToBitmap
import com.yahoo.mobile.client.android.monocle.imagesearch.utils.TransformUtils.calculateBitmapSampleSize
import com.yahoo.mobile.client.android.monocle.imagesearch.utils.TransformUtils.createBitmapFromYuvFrame
import com.yahoo.mobile.client.android.monocle.imagesearch.utils.TransformUtils.createMatrix
import com.yahoo.mobile.client.android.monocle.imagesearch.utils.TransformUtils.getExifRotation
import com.yahoo.mobile.client.android.monocle.util.FileUtils
import com.yahoo.mobile.client.android.monocle.viewmodel.MNCViewModel
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel that exposes detection state, tips and results as LiveData, and owns the recognizer it
 * is given, closing it when cleared.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ImageSearchDetectViewModel internal constructor(private val recognizer: Yolo3Recognizer) : MNCViewModel() {

    //<editor-fold desc="Public API">
    val viewState = MutableLiveData<DetectionState>()

    /**
     * Driven by scheduleFocusTip: true at once, false three seconds later.
     */
    val focusTipVisible = MutableLiveData<Boolean>()

    /**
     * Shown by scheduleFocusTip for three seconds only if no results have arrived while realtime
     * detection is still active.
     */
    val popoverTipVisible = MutableLiveData<Boolean>()

    /**
     * Posted from a background coroutine after each prediction; each label's box is already mapped
     * to view coordinates and carries the matrix prepareQueryArgs uses to reach the query bitmap.
     */
    val inferenceResults = MutableLiveData<List<BoundingBoxLabel>>()

    /**
     * Transform matrix from [android.view.TextureView] to actual preview on SurfaceView
     */
    val textureToPreviewMatrix = Matrix()

    /**
     * Transform matrix from camera preview to input for query
     */
    val previewToQueryMatrix = Matrix()

    /**
     * Recycles both shared bitmaps and closes the recognizer, so no prediction or query
     * preparation may run afterwards; because the bitmaps are lazy, touching them here creates any
     * that were never used.
     */
    override fun onCleared() {
        super.onCleared()
        bitmapForPrediction.recycle()
        bitmapForQuery.recycle()
        recognizer.close()
    }

    fun predictFromPhotoPicker(
        file: File,
        debugMode: Boolean = false,
        onPreviewReadyInBackground: (Bitmap, Matrix) -> Unit,
        onPredictCompleted: () -> Unit
    ) {
        // The flag is set without checking it, so while a picked photo is processed,
        // predictFromPreviewFrame drops every live frame.
        predicting.set(true)
        processPhotoFile(file, debugMode, onPreviewReadyInBackground, onPredictCompleted)
    }

    fun predictFromPictureTaken(
        reader: ImageReader,
        debugMode: Boolean = false,
        onPreviewReadyInBackground: (Bitmap, Matrix) -> Unit,
        onPredictCompleted: () -> Unit
    ) {
        predicting.set(true)

        // The still is saved to a cache file so it can share processPhotoFile with the photo
        // picker path.
        val file = FileUtils.createCacheFile("2-0-capture.jpg")
        var image: Image? = null
        try {
            image = reader.acquireNextImage()
            ImageSearchDebugUtils.log("Save captured picture to ${file.absolutePath}")
            try {
                // The first plane's bytes are written out unchanged, without decoding; a write
                // failure is only logged, and processing still goes on with the file.
                val buffer = image.planes[0].buffer
                val bytes = ByteArray(buffer.remaining())
                buffer.get(bytes)
                FileOutputStream(file).use { output ->
                    output.write(bytes)
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
            image.close()
        } catch (ex: Throwable) {
            ex.printStackTrace()
            // The image is closed on both the success and failure paths so the reader gets its
            // buffer back.
            image?.close()
        }

        processPhotoFile(file, debugMode, onPreviewReadyInBackground, onPredictCompleted)
    }

    /**
     * Handles one live frame, dropping it rather than queueing it when it cannot be used right
     * away.
     */
    fun predictFromPreviewFrame(reader: ImageReader, debugMode: Boolean = false) {
        // Both sizes stay null until setPreviewSize runs, so every frame before that is skipped.
        val width = previewWidth
        if (width == null) {
            return
        }

        val height = previewHeight
        if (height == null) {
            return
        }

        var image: Image? = null
        try {
            // acquireLatestImage discards older queued frames, so only the newest one is
            // considered; it may return null when nothing is queued.
            image = reader.acquireLatestImage()
            if (image == null) {
                return
            }

            // A frame that arrives while a prediction runs, or outside realtime detection, is
            // closed at once and discarded.
            if (predicting.get() || viewState.value !== DetectionState.RealtimeDetection) {
                image.close()
                return
            }
            predicting.set(true)

            // The YUV frame becomes one temporary bitmap that is drawn twice, into the prediction
            // bitmap and into the query bitmap, then recycled.
            val bitmap = createBitmapFromYuvFrame(image)
            applyTransformToBitmap(bitmapForPrediction, bitmap, bufferToPredictionMatrix)
            applyTransformToBitmap(bitmapForQuery, bitmap, bufferToQueryMatrix)
            if (debugMode) {
                ImageSearchDebugUtils.saveRealtimePictures(
                    bitmap,
                    bufferToViewMatrix,
                    width,
                    height,
                    bitmapForPrediction,
                    bitmapForQuery
                )
            }
            bitmap.recycle()
            image.close()
            // Boxes come back in prediction-bitmap space; predictionToViewMatrix places them on
            // the view, and predictionToQueryMatrix is kept for building a query later.
            schedulePrediction(predictionToViewMatrix, predictionToQueryMatrix)
        } catch (ex: Throwable) {
            ex.printStackTrace()
            image?.close()
        }
    }

    /**
     * Runs on IO. It maps the label's box into query-bitmap pixels, writes the whole query bitmap,
     * not just the box, as JPEG at quality 70 to a cache file, and then hands the file and box to
     * the callback on the main thread. Any failure is only logged, and the callback never runs.
     */
    fun prepareQueryArgs(
        selectedLabel: BoundingBoxLabel,
        debugMode: Boolean = false,
        onCompleted: (File, RectF) -> Unit
    ) {
        launch(Dispatchers.IO) {
            try {
                val rect = selectedLabel.recognition.rect
                // BoxRect's min and max corners become left, top, right and bottom.
                val queryBox = RectF(
                    rect.minX,
                    rect.minY,
                    rect.maxX,
                    rect.maxY
                )
                // For example, if boxToQueryMatrix scales by 2, a box from 10,10 to 50,50 becomes
                // 20,20 to 100,100.
                selectedLabel.boxToQueryMatrix.mapRect(queryBox)
                if (debugMode) {
                    ImageSearchDebugUtils.saveQueryPicture(bitmapForQuery, queryBox)
                }

                val file = FileUtils.createCacheFile("query.jpg")
                file.outputStream().use { output ->
                    bitmapForQuery.compress(Bitmap.CompressFormat.JPEG, 70, output)
                }

                withContext(Dispatchers.Main) { onCompleted(file, queryBox) }
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Prepares the query image of a tapped label; the callback gets the written file.
     */
    fun prepareQueryImage(selectedLabel: BoundingBoxLabel, onCompleted: (File) -> Unit) {
        prepareQueryArgs(selectedLabel) { file, _ -> onCompleted(file) }
    }

    /**
     * Prepares the query of a hand-cropped area of the preview: the crop becomes a label of the
     * chosen category. A category without a code cannot be searched, so nothing happens then.
     */
    fun prepareCroppedQuery(
        category: ModelCategory,
        cropRect: Rect,
        onCompleted: (File, BoundingBoxLabel, RectF) -> Unit
    ) {
        val id = category.id ?: return
        val rectF = RectF(cropRect)
        // The crop gets a full score of 100, and BoxRect receives left, top, width and height: a
        // crop from 10,20 to 110,220 gives BoxRect(10, 20, 100, 200).
        val recognition = Recognition(id, category.title, 100f, BoxRect(rectF.left, rectF.top, rectF.width(), rectF.height()))
        // The crop is paired with previewToQueryMatrix, which maps view coordinates into the query
        // bitmap, and the crop itself becomes the label's display box.
        val label = BoundingBoxLabel(recognition, previewToQueryMatrix, RectF(cropRect))
        prepareQueryArgs(label) { file, queryBox -> onCompleted(file, label, queryBox) }
    }

    /**
     * Values after each delay are posted because the coroutine runs on IO; the popover check reads
     * results and state only after the first three seconds.
     */
    fun scheduleFocusTip() {
        focusTipVisible.value = true
        launch(Dispatchers.IO) {
            delay(TimeUnit.SECONDS.toMillis(3))

            // Continue popover display after 3 seconds time if still no
            // inference result exists and the last state is realtime detection
            focusTipVisible.postValue(false)
            val results = inferenceResults.value
            if (results.isNullOrEmpty() && viewState.value === DetectionState.RealtimeDetection) {
                popoverTipVisible.postValue(true)
                delay(TimeUnit.SECONDS.toMillis(3))
                popoverTipVisible.postValue(false)
            }
        }
    }

    /**
     * Builds every matrix the live path needs, plus the view-to-query matrix that photo files
     * reuse, and then stores the view size and rotation that unlock the prediction paths. Order
     * matters because each combined matrix copies its parts: bufferToViewMatrix and
     * viewToPredictionMatrix must be set before they are concatenated.
     */
    fun setPreviewSize(
        bufferWidth: Int,
        bufferHeight: Int,
        sensorOrientation: Int,
        viewWidth: Int,
        viewHeight: Int,
        displayRotation: Int
    ) {
        ImageSearchDebugUtils.log("Sensor orientation: $sensorOrientation, Screen orientation: $displayRotation")
        ImageSearchDebugUtils.log("Initializing at size ${bufferWidth}x${bufferHeight}")

        // For real-time detection
        bufferToViewMatrix.set(
            createMatrix(
                bufferWidth, bufferHeight,
                sensorOrientation,
                viewWidth, viewHeight,
                displayRotation,
                CenterCrop
            )
        )

        // Maps view coordinates onto the prediction bitmap with no rotation, so detection covers
        // what the view shows after the center crop, not the whole buffer.
        viewToPredictionMatrix.set(
            createMatrix(
                viewWidth, viewHeight,
                displayRotation,
                bitmapForPrediction.width, bitmapForPrediction.height,
                0,
                Fit
            )
        )

        // postConcat applies viewToPredictionMatrix after bufferToViewMatrix: a buffer point goes
        // first to the view and then into the prediction bitmap.
        bufferToPredictionMatrix.set(bufferToViewMatrix)
        bufferToPredictionMatrix.postConcat(viewToPredictionMatrix)

        // Composes the inverse of the Fit placement of the buffer with its CenterCrop placement,
        // converting between the two; the reset means a non-invertible previewMatrix leaves the
        // identity here, because Matrix.invert leaves its target untouched on failure.
        textureToPreviewMatrix.reset()
        val previewMatrix = createMatrix(
            bufferWidth, bufferHeight,
            sensorOrientation,
            viewWidth, viewHeight,
            displayRotation,
            Fit
        )
        previewMatrix.invert(textureToPreviewMatrix)
        textureToPreviewMatrix.postConcat(bufferToViewMatrix)

        // Maps view coordinates into the query bitmap; processPhotoFile appends this same matrix
        // after its file-to-view matrix.
        previewToQueryMatrix.set(
            createMatrix(
                viewWidth, viewHeight,
                displayRotation,
                bitmapForQuery.width, bitmapForQuery.height,
                0,
                CenterInside
            )
        )

        bufferToQueryMatrix.set(bufferToViewMatrix)
        bufferToQueryMatrix.postConcat(previewToQueryMatrix)

        // Prediction space goes back to the buffer and then forward into the query bitmap; the
        // reset keeps the identity if bufferToPredictionMatrix cannot be inverted.
        predictionToQueryMatrix.reset()
        bufferToPredictionMatrix.invert(predictionToQueryMatrix)
        predictionToQueryMatrix.postConcat(bufferToQueryMatrix)

        // No reset precedes this inversion, so if viewToPredictionMatrix cannot be inverted,
        // predictionToViewMatrix keeps its previous value.
        viewToPredictionMatrix.invert(predictionToViewMatrix)

        // These are stored last; predictFromPreviewFrame and processPhotoFile refuse to run while
        // any of them is null.
        previewWidth = viewWidth
        previewHeight = viewHeight
        screenRotation = displayRotation
    }
    //</editor-fold>

    //<editor-fold desc="Private API">
    private var predictionJob: Job? = null

    private var previewWidth: Int? = null
    private var previewHeight: Int? = null
    /**
     * Uptime milliseconds taken by the latest recognizer call plus box mapping.
     */
    private var lastProcessingTimeMs: Long = 0
    private var screenRotation: Int? = null

    /**
     * Bitmap for prediction
     */
    private val bitmapForPrediction by lazy {
        // Created on first access; its size is the target of viewToPredictionMatrix, so INPUT_SIZE
        // governs both.
        Bitmap.createBitmap(
            PREDICTION_IMAGE_WIDTH,
            PREDICTION_IMAGE_HEIGHT,
            Bitmap.Config.ARGB_8888
        )
    }

    /**
     * Bitmap for query
     */
    private val bitmapForQuery by lazy {
        // Square, with QUERY_IMAGE_HEIGHT on each side; every input path overwrites it, and
        // prepareQueryArgs compresses whatever it holds at that moment.
        Bitmap.createBitmap(
            QUERY_IMAGE_HEIGHT,
            QUERY_IMAGE_HEIGHT,
            Bitmap.Config.ARGB_8888
        )
    }

    /**
     * Processing flag
     *
     * This flag ensures there is only one prediction ongoing
     */
    private val predicting = AtomicBoolean()

    /**
     * Concurrent permit to prevent multiple prediction jobs running simultaneously
     */
    private val predictionPermit = Semaphore(1)

    // Preview frames at real-time
    /**
     * Buffer to bitmap for prediction
     */
    private val bufferToPredictionMatrix = Matrix()

    /**
     * Buffer to bitmap for search query
     */
    private val bufferToQueryMatrix = Matrix()

    /**
     * Buffer to [android.view.TextureView]
     */
    private val bufferToViewMatrix = Matrix()

    /**
     * Bitmap for prediction to [android.view.TextureView]
     */
    private val predictionToViewMatrix = Matrix()

    /**
     * Bitmap for prediction to preview frame for search query
     */
    private val predictionToQueryMatrix = Matrix()

    /**
     * [android.view.TextureView] to bitmap for prediction
     */
    private val viewToPredictionMatrix = Matrix()

    // Picture picker & photo from gallery
    /**
     * File image to bitmap for prediction
     */
    private val fileToPredictionMatrix = Matrix()

    /**
     * File image to preview image after crop
     */
    private val fileToBitmapMatrix = Matrix()

    /**
     * File image to preview frame for search query
     */
    private val fileToQueryMatrix = Matrix()

    /**
     * Shared by the picker and capture paths: it decodes the file downsampled, gives the caller
     * the bitmap and its view matrix, draws the prediction and query bitmaps, and schedules a
     * prediction; it returns early while setPreviewSize has not run.
     */
    private fun processPhotoFile(
        file: File,
        debugMode: Boolean,
        onPreviewReadyInBackground: (Bitmap, Matrix) -> Unit,
        onPredictCompleted: () -> Unit
    ) {
        val rotation = screenRotation
        if (rotation == null) {
            return
        }

        val width = previewWidth
        if (width == null) {
            return
        }

        val height = previewHeight
        if (height == null) {
            return
        }

        try {
            val options = BitmapFactory.Options()
            // BitmapFactory decodes at a fraction of full size; a sample size of 2 turns a
            // 4000x3000 photo into 2000x1500.
            options.inSampleSize = calculateBitmapSampleSize(file)
            val bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
            // The EXIF rotation plays the role that sensorOrientation plays for live frames, as
            // the source rotation passed to createMatrix.
            val exifRotation = getExifRotation(file)

            // create transform image to image view
            fileToBitmapMatrix.set(
                createMatrix(
                    bitmap.width, bitmap.height,
                    exifRotation,
                    width, height,
                    rotation,
                    CenterCrop
                )
            )
            // Called on the current thread before prediction starts, with the field matrix itself,
            // which the next photo overwrites.
            onPreviewReadyInBackground(bitmap, fileToBitmapMatrix)

            // create transform image to prediction
            // The chain goes file to view, then the same view-to-prediction used for live frames.
            // That is why predictionToViewMatrix can map boxes back in both paths.
            fileToPredictionMatrix.set(fileToBitmapMatrix)
            fileToPredictionMatrix.postConcat(viewToPredictionMatrix)
            applyTransformToBitmap(bitmapForPrediction, bitmap, fileToPredictionMatrix)

            // create transform image to query
            fileToQueryMatrix.set(fileToBitmapMatrix)
            fileToQueryMatrix.postConcat(previewToQueryMatrix)
            applyTransformToBitmap(bitmapForQuery, bitmap, fileToQueryMatrix)

            // Create prediction to query transform matrix
            val predictionToQueryMatrix = Matrix()
            // A fresh local matrix leaves the live-frame field untouched; it maps prediction space
            // back to the file and on to the query bitmap, and stays the identity if inversion
            // fails.
            fileToPredictionMatrix.invert(predictionToQueryMatrix)
            predictionToQueryMatrix.postConcat(fileToQueryMatrix)

            if (debugMode) {
                ImageSearchDebugUtils.saveFilePictures(
                    bitmap, fileToBitmapMatrix,
                    width, height,
                    bitmapForPrediction,
                    bitmapForQuery
                )
            }

            schedulePrediction(
                predictionToViewMatrix,
                predictionToQueryMatrix,
                onPredictCompleted
            )
        } catch (ex: Throwable) {
            ex.printStackTrace()
            // On failure the flag is cleared and the caller is still told on the main thread, so
            // it can leave its waiting state.
            predicting.set(false)
            launch(Dispatchers.Main) { onPredictCompleted() }
        }
    }

    /**
     * Cancels any pending job, but the blocking acquire makes the new job wait until an earlier
     * recognizer call releases the permit, so the recognizer never runs twice at once.
     */
    private fun schedulePrediction(
        inferenceToPreviewMatrix: Matrix,
        inferenceToQueryMatrix: Matrix,
        onCompleted: () -> Unit = {}
    ) {
        predictionJob?.cancel()
        predictionJob = launch(Dispatchers.IO) {
            try {
                predictionPermit.acquire()
                val start = SystemClock.uptimeMillis()
                val recognitions = recognizer.predict(bitmapForPrediction)
                // Each box is turned into a RectF and mapped into preview coordinates, while the
                // label keeps the query matrix for a later prepareQueryArgs.
                val results = recognitions.map {
                    val rect = it.rect
                    val cvtedRect =
                        RectF(rect.minX, rect.minY, rect.maxX, rect.maxY)
                    inferenceToPreviewMatrix.mapRect(cvtedRect)
                    BoundingBoxLabel(it, inferenceToQueryMatrix, cvtedRect)
                }
                lastProcessingTimeMs = SystemClock.uptimeMillis() - start
                // postValue is needed off the main thread; observers receive only the latest value
                // if several are posted quickly.
                inferenceResults.postValue(results)
                predicting.set(false)
                // The flag is already cleared here, so a new frame may start a prediction before
                // onCompleted runs.
                withContext(Dispatchers.Main) { onCompleted() }
            } catch (ex: Throwable) {
                ex.printStackTrace()
                // A cancelled job has already cleared the flag, which a newer prediction may hold.
                if (ex !is CancellationException) predicting.set(false)
            } finally {
                predictionPermit.release()
            }
        }
    }
    //</editor-fold>


    private companion object {
        /**
         * The model reads a square picture of its input size.
         */
        const val PREDICTION_IMAGE_WIDTH = ImageSearchConstants.INPUT_SIZE
        /**
         * The model reads a square input, so width and height share INPUT_SIZE.
         */
        const val PREDICTION_IMAGE_HEIGHT = ImageSearchConstants.INPUT_SIZE

        /**
         * Side of the square picture uploaded as the search query.
         */
        const val QUERY_IMAGE_HEIGHT = 640
    }
}
