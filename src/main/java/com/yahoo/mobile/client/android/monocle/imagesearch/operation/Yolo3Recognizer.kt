/*
 * Runs a three-output detection graph on a bitmap and hands the raw outputs to Yolo3Classifier for
 * decoding. predict converts the bitmap to normalized RGB floats and feeds it to the TensorFlow
 * runtime. It then runs the three output nodes and fetches each into a preallocated buffer before
 * decoding. The pixel, input and output buffers are fields reused across calls, and close releases
 * the runtime.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.operation

import android.graphics.Bitmap

import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import com.yahoo.mobile.client.android.monocle.imagesearch.ImageSearchConstants
import com.yahoo.mobile.client.android.monocle.imagesearch.model.Recognition
import com.yahoo.mobile.client.android.monocle.imagesearch.model.Yolo3ModelConfig
import com.yahoo.mobile.client.android.monocle.plugin.MNCTensorflowRuntimeLoader

/**
 * This class is to run YOLO model
 */
internal class Yolo3Recognizer(
    private val config: Yolo3ModelConfig,
    private val classifier: Yolo3Classifier
    ) {

    private val inputWidth = ImageSearchConstants.INPUT_SIZE
    private val inputHeight = ImageSearchConstants.INPUT_SIZE
    /**
     * Each channel byte maps to (v - 128) / 128: 200 becomes 0.5625 and 0 becomes -1.
     */
    private val channelMean = 128
    private val channelStd = 128f

    /**
     * Fixed fetch buffer sizes. Each must hold gridSize² × 3 × (5 + numClasses) floats so that the
     * classifier's reads stay in range.
     */
    private val MAX_PROPOSALS = 5070
    private val MAX_PROPOSALS_2 = 20280
    private val MAX_PROPOSALS_3 = 81120

    private val labels: List<String> = config.labels
    private val tensorflow = MNCTensorflowRuntimeLoader.createTensorflow(ContextRegistry.applicationContext.assets, config.modelPath)

    private val pixels = IntArray(inputWidth * inputHeight)
    private val inputBuffer = FloatArray(inputWidth * inputHeight * 3)
    private val outputNodeNames = arrayOf(config.outputNode1, config.outputNode2, config.outputNode3)

    private val output13Buffer = FloatArray(MAX_PROPOSALS)
    private val output26Buffer = FloatArray(MAX_PROPOSALS_2)
    private val output52Buffer = FloatArray(MAX_PROPOSALS_3)
    private val outputBuffers = arrayOf(output13Buffer, output26Buffer, output52Buffer)

    /**
     * The bitmap must be exactly INPUT_SIZE by INPUT_SIZE, because pixels is sized for that and
     * getPixels uses the bitmap width as the row stride. The output interleaves R, G, B for each
     * pixel.
     */
    private fun bitmapToInput(bitmap: Bitmap): FloatArray {
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

        for (i in pixels.indices) {
            val pixel = pixels[i]
            inputBuffer[i * 3] = ((pixel shr 16 and 0xff) - channelMean) / channelStd
            inputBuffer[i * 3 + 1] = ((pixel shr 8 and 0xff) - channelMean) / channelStd
            inputBuffer[i * 3 + 2] = ((pixel and 0xff) - channelMean) / channelStd
        }

        return inputBuffer
    }

    private fun runModel(bitmap: Bitmap): Array<FloatArray> {
        val inputs = bitmapToInput(bitmap)

        // Input shape is 1 × width × height × 3. The fetches come after run so that they read this
        // frame's results.
        tensorflow.feed(config.inputNode, inputs, 1, inputWidth.toLong(), inputHeight.toLong(), 3)
        tensorflow.run(outputNodeNames)
        tensorflow.fetch(config.outputNode1, output13Buffer)
        tensorflow.fetch(config.outputNode2, output26Buffer)
        tensorflow.fetch(config.outputNode3, output52Buffer)

        // Returns the same buffers on every call, ordered 13, 26, 52 as the classifier expects.
        return outputBuffers
    }

    fun close() {
        tensorflow.close()
    }

    /**
     * Each call overwrites the previous frame's buffers and the classifier's result list.
     */
    fun predict(bitmap: Bitmap): List<Recognition> {
        val tfOutputs = runModel(bitmap)
        return classifier.computeBoundingBoxes(tfOutputs, labels)
    }


}
