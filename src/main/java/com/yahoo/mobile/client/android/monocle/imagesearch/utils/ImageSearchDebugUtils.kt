/*
 * Builds a detector from bundled assets and writes intermediate images of the image-search
 * pipeline to the public Downloads folder for inspection. createRecognizer and loadLatestModelInfo
 * return fixed configurations. Every save function hands its bitmaps to saveBitmap, which gets a
 * fresh path from prepareOutputFile, which in turn resolves the folder through getDownloadFolder.
 * File names carry a stage prefix (1- for realtime frames, 2- for picked files, 3- for the query
 * region), so the images of one run list by stage and each call overwrites the same names.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.os.Environment

import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.dp
import com.yahoo.mobile.client.android.monocle.imagesearch.model.ModelCategory
import com.yahoo.mobile.client.android.monocle.imagesearch.model.ModelInfo
import com.yahoo.mobile.client.android.monocle.imagesearch.model.Yolo3IouTable
import com.yahoo.mobile.client.android.monocle.imagesearch.model.Yolo3ModelConfig
import com.yahoo.mobile.client.android.monocle.imagesearch.operation.Yolo3Classifier
import com.yahoo.mobile.client.android.monocle.imagesearch.operation.Yolo3Recognizer

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader

object ImageSearchDebugUtils {

    fun log(message: String) {
    }

    /**
     * Reads labels.txt from assets, one label per line, and use closes the stream. The label list
     * feeds the model config and also sets the keys of the threshold map, so an added line in the
     * asset adds a class index with a 0.5 threshold. The config names one input node and three
     * output nodes of the bundled graph.
     */
    internal fun createRecognizer(): Yolo3Recognizer {
        val labels =
            ContextRegistry.getApplicationContext().assets.open("labels.txt").use {
                BufferedReader(InputStreamReader(it)).readLines()
            }
        val modelConfig =
            Yolo3ModelConfig(
                "file:///android_asset/1121-yolo.pb",
                labels,
                "input_1",
                "k2tfout_0",
                "k2tfout_1",
                "k2tfout_2"
            )

        // Every label uses the same classification threshold
        val classificationThresholdMap = labels.mapIndexed { index, _ ->
            index to 0.5f
        }.toMap()

        // The IoU threshold of 0.3 is the only option set on the builder here.
        val builder =
            Yolo3IouTable.Builder()
                .setIouThreshold(0.3f)

        val yolo3Classifier =
            Yolo3Classifier(
                5,
                10,
                classificationThresholdMap,
                iouTable = builder.build()
            )

        return Yolo3Recognizer(modelConfig, yolo3Classifier)
    }

    /**
     * Returns the same hard-coded model description on every call without reading any stored or
     * downloaded state; its five categories carry ids 1 to 5.
     */
    fun loadLatestModelInfo(): ModelInfo {
        return ModelInfo(
            1, 1,
            listOf(
                ModelCategory(1, "上衣", 0.5f),
                ModelCategory(2, "下著", 0.5f),
                ModelCategory(3, "洋裝", 0.5f),
                ModelCategory(4, "外套", 0.5f),
                ModelCategory(5, "西裝", 0.5f)),
            "https://cdn.example/mlmodel/1121-yolo.pb",
            "e691f067f5668bbfb7a8289bc4a37fa2")
    }

    /**
     * Saves the source bitmap, then redraws it into a view-sized bitmap through
     * fileToPreviewMatrix to reproduce what the preview showed, then saves the prediction and
     * query inputs. Only the temporary preview bitmap is recycled; the caller's bitmaps stay
     * usable.
     */
    fun saveFilePictures(fileBitmap: Bitmap,
                         fileToPreviewMatrix: Matrix,
                         viewWidth: Int?,
                         viewHeight: Int?,
                         bitmapForPrediction: Bitmap,
                         bitmapForQuery: Bitmap) {
        saveBitmap(fileBitmap, "2-1-file.jpg")
        val previewBitmap =
            Bitmap.createBitmap(
                viewWidth ?: 0,
                viewHeight ?: 0,
                Bitmap.Config.ARGB_8888)
        TransformUtils.applyTransformToBitmap(previewBitmap, fileBitmap, fileToPreviewMatrix)
        saveBitmap(previewBitmap, "2-2-preview.jpg")
        previewBitmap.recycle()
        saveBitmap(bitmapForPrediction, "2-3-predict.jpg")
        saveBitmap(bitmapForQuery, "2-4-query.jpg")
    }

    /**
     * Draws a 2dp anti-aliased blue outline of box directly onto bitmapForQuery, so the caller's
     * bitmap is changed and must be mutable for Canvas to accept it.
     */
    fun saveQueryPicture(bitmapForQuery: Bitmap, box: RectF) {
        // draw the part in blue color for demonstration
        val canvas = Canvas(bitmapForQuery)
        val regionPaint = Paint()
        regionPaint.color = Color.BLUE
        regionPaint.style = Paint.Style.STROKE
        regionPaint.strokeWidth = dp(2)
        regionPaint.isAntiAlias = true
        canvas.drawRect(box, regionPaint)
        saveBitmap(bitmapForQuery, "3-query.jpg")
    }

    fun saveRealtimePictures(rgbBitmap: Bitmap,
                             frameToPreviewMatrix: Matrix?,
                             viewWidth: Int?,
                             viewHeight: Int?,
                             bitmapForPrediction: Bitmap,
                             bitmapForQuery: Bitmap) {
        saveBitmap(rgbBitmap, "1-1-frame.jpg")
        // Without a matrix the preview image is skipped, so a 1-2-preview.jpg from an earlier run
        // stays in the folder.
        if (frameToPreviewMatrix != null) {
            val previewBitmap =
                Bitmap.createBitmap(
                    viewWidth ?: 0,
                    viewHeight ?: 0,
                    Bitmap.Config.ARGB_8888)
            TransformUtils.applyTransformToBitmap(previewBitmap, rgbBitmap, frameToPreviewMatrix)
            saveBitmap(previewBitmap, "1-2-preview.jpg")
            previewBitmap.recycle()
        }
        saveBitmap(bitmapForPrediction, "1-3-predict.jpg")
        saveBitmap(bitmapForQuery, "1-4-query.jpg")
    }

    private fun saveBitmap(bitmap: Bitmap, filename: String) {
        val outputFile = prepareOutputFile(filename)
        FileOutputStream(outputFile).use {
            // Quality 100 keeps JPEG loss to a minimum; the message prints only when compress
            // reports success, and a failure is not reported.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)) {
                System.out.println("bitmap has been saved.")
            }
            it.flush()
        }
    }

    private fun prepareOutputFile(filename: String): File {

        // An existing file of the same name is deleted first, so each save replaces the previous
        // one.
        val outputFile = File(getDownloadFolder(), filename)
        if (outputFile.exists()) {
            outputFile.delete()
        }
        return outputFile
    }

    private fun getDownloadFolder(): File {
        val outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        if (!outputDir.exists()) {
            outputDir.mkdirs()
        }
        return outputDir
    }
}
