/*
 * Turns the three raw output grids of a multi-scale grid detector into a short list of labelled
 * boxes. computeBoundingBoxes walks every cell and anchor of each grid and decodes centre, size
 * and class probability with sigmoid, exp and softmax. It collects boxes whose score beats a
 * per-class threshold into a shared candidate list. nonMaxSuppression then sorts those candidates
 * and keeps the strongest, dropping overlapping or same-class ones until maxBoundingBoxes is
 * reached. The candidate, kept and class-score buffers are fields reused on every call, so each
 * call overwrites the list the previous call returned.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.operation

import com.yahoo.mobile.client.android.monocle.imagesearch.ImageSearchConstants
import com.yahoo.mobile.client.android.monocle.imagesearch.model.BoxRect
import com.yahoo.mobile.client.android.monocle.imagesearch.model.Recognition
import com.yahoo.mobile.client.android.monocle.imagesearch.model.Yolo3IouTable
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * This class is where YOLO does post processing stuff
 */
internal class Yolo3Classifier(
        private val numClasses: Int,
        private val maxBoundingBoxes: Int,
        private val confidenceThresholds: Map<Int, Float>,
        private val defaultConfidenceThreshold: Float = 0.5f,
        private val iouTable: Yolo3IouTable) {

    /**
     * Anchor width/height pairs, one row per output grid: row 0, the largest anchors, goes with
     * the 13 grid and row 2 with the 52 grid. Anchor a uses entries 2a and 2a+1.
     */
    private val anchors = arrayOf(
            floatArrayOf(116f, 90f, 156f, 198f, 373f, 326f),
            floatArrayOf(30f, 61f, 62f, 45f, 59f, 119f),
            floatArrayOf(10f, 13f, 16f, 30f, 33f, 23f))

    /**
     * Cell size in input pixels for grid 0; computeBoundingBoxes divides it by 2^i, giving 32, 16
     * and 8 for the three grids.
     */
    private val stride = 32f
    private val anchorsPerCell = 3
    private val gridSizes: Array<Int> = arrayOf(13, 26, 52)
    private val gridSizeList: Array<Int> = arrayOf(13, 26, 52)

    private val candidates = mutableListOf<Recognition>()
    private val keptRecognitions = mutableListOf<Recognition>()
    /**
     * Reused for every anchor: it is filled with numClasses raw logits, then turned into
     * probabilities in place.
     */
    private val classScores = FloatArray(numClasses)
    private val inputSize = ImageSearchConstants.INPUT_SIZE

    private fun sigmoid(value: Float): Float {
        return 1f / (1f + exp(-value))
    }

    /**
     * Normalizes in place so the values sum to 1, and falls back to a uniform 1/size for every
     * entry if the exponent sum is NaN. Example: [0, ln 3] becomes [0.25, 0.75].
     */
    private fun softmax(values: FloatArray) {
        var sum = 0f
        for (i in values.indices) {
            values[i] = exp(values[i])
            sum += values[i]
        }
        if (sum.isNaN() || sum < 0) {
            for (i in values.indices) {
                values[i] = 1f/ values.size
            }
        } else {
            for (i in values.indices) {
                values[i] /= sum
            }
        }
    }

    /**
     * Expects tfOutputs in grid order 13, 26, 52, each laid out by row, then column, then anchor.
     * Each anchor has 5 + numClasses floats: tx, ty, tw, th, objectness, then class logits. labels
     * must be indexable by every class id.
     */
    fun computeBoundingBoxes(tfOutputs: Array<FloatArray>, labels: List<String>): List<Recognition> {

        candidates.clear()

        for (i in (0..2)) {
            val tfOutput = tfOutputs[i]

            val gridSize = gridSizeList[i]
            var index = 0

            for (y in (0 until gridSize)) {
                for (x in (0 until gridSizes[i])) {
                    for (a in (0 until anchorsPerCell)) {

                        val tx = tfOutput[index]
                        val ty = tfOutput[index + 1]
                        val tw = tfOutput[index + 2]
                        val th = tfOutput[index + 3]
                        val tc = tfOutput[index + 4]

                        // Example: for grid 1 downScale is 2, so the cell is 16 pixels. Then x = 3
                        // with tx = 0 gives cX = (3 + 0.5) * 16 = 56, and tw = 0 with anchor 1
                        // gives the anchor's width of 62.
                        val downScale = (2.0).pow(i).toFloat()
                        val cX = (x + sigmoid(tx)) * stride / downScale
                        val cY = (y + sigmoid(ty)) * stride / downScale
                        var width = exp(tw) * anchors[i][2 * a]
                        var height = exp(th) * anchors[i][2 * a + 1]

                        val confidence = sigmoid(tc)

                        for (index_probability in 0 until numClasses) {
                            classScores[index_probability] = tfOutput[index + 5 + index_probability]
                        }

                        softmax(classScores)

                        val (bestIndex, bestProb) = argmax(classScores)

                        // The threshold is looked up by the winning class, and the score tested
                        // against it is objectness times that class's probability.
                        val confidenceTh = confidenceThresholds.get(bestIndex)
                                ?: defaultConfidenceThreshold
                        if (bestProb * confidence > confidenceTh) {

                            // Clamping left and top at 0 shrinks a box that spills past the
                            // origin, because the clip below measures width and height from the
                            // clamped edge.
                            var left = max(0f, cX - width / 2)
                            var top = max(0f, cY - height / 2)

                            // Clip the width and height to avoid out of canvas
                            width = min((inputSize) - left, cX + width / 2 - left)
                            height = min((inputSize) - top, cY + height / 2 - top)
                            val rect = BoxRect(left, top, width, height)

                            candidates.add(Recognition(bestIndex, labels[bestIndex], confidence * bestProb, rect))

                        }
                        // Advances to the next anchor's record; this also runs for rejected
                        // anchors, which keeps later reads aligned.
                        index += (5 + numClasses)
                    }
                }
            }
        }

        return nonMaxSuppression(candidates)
    }

    /**
     * Returns the first index among ties; first() throws on an empty buffer.
     */
    private fun argmax(buffer: FloatArray): Pair<Int, Float> {
        var maxProb = buffer.first()
        var maxIndex = 0
        var index = 0
        for (d in buffer) {
            if (d > maxProb) {
                maxProb = d
                maxIndex = index
            }
            index++
        }

        return Pair(maxIndex, maxProb)
    }

    /**
     * Intersection over union, with 0 for any box of zero or negative area. Example: two 10x10
     * boxes offset by 5 in x overlap by 50 with a union of 150, giving about 0.33.
     */
    private fun iou(box1: BoxRect, box2: BoxRect): Float {
        if (box1.width * box1.height <= 0)
            return 0f

        if (box2.width * box2.height <= 0)
            return 0f

        val xLeft = max(box1.minX, box2.minX)
        val xRight = min(box1.maxX, box2.maxX)
        val yTop = max(box1.minY, box2.minY)
        val yBottom = min(box1.maxY, box2.maxY)
        val iw = (xRight - xLeft).coerceAtLeast(0f);
        val ih = (yBottom - yTop).coerceAtLeast(0f);
        val inters = iw * ih;

        val union = box1.width * box1.height + box2.width * box2.height - inters;
        return inters / union;
    }

    /**
     * Greedy suppression over the shared candidate list; the result is the keptRecognitions field
     * itself, not a new list.
     */
    private fun nonMaxSuppression(recognitions: MutableList<Recognition>): List<Recognition> {
        // Set up a boolean for all indexes
        val indexes = BooleanArray(recognitions.size) { true }

        if (recognitions.size > 1) { // Check if there are enough elements
            // Sorts the shared candidate list in place, strongest first. Earlier entries are kept
            // first and suppress later ones.
            recognitions.sortByDescending { it.confidence } // Sort by confidence
        }

        // Now get rid of everything hit by NMS
        var markedBoxCount = indexes.size // Use size for keeping track
        keptRecognitions.clear()

        for (i in recognitions.indices) {
            val candidate = recognitions[i]
            // Skip the already suppressed ones
            if (!indexes[i]) continue
            // Keep this one
            keptRecognitions.add(candidate)
            // The cap is checked before suppression, so the last kept box suppresses nothing and
            // the loop stops here.
            if (keptRecognitions.size >= maxBoundingBoxes)
                break // We are done if we hit the max
            // Suppress the boxes overlapping the candidate
            for (j in recognitions.indices) {

                val candidate2 = recognitions[j]
                if (candidate == candidate2) // Don't calc own intersection
                continue
                else if (!(indexes[j]))
                // Skip. Already out of the race
                continue
                else {
                    val iou = iou(candidate.rect, candidate2.rect);
                    // A later box is dropped when its overlap exceeds the threshold for this class
                    // pair, or whenever it shares the kept box's class, whatever the overlap.
                    if (iou > iouTable.getIouThreshold(candidate.id, candidate2.id) || candidate.id == candidate2.id) {
                        indexes[j] = false
                        markedBoxCount -= 1
                        // The count starts at the number of candidates and drops only for
                        // suppressed boxes; reaching zero ends the pass early.
                        if (markedBoxCount <= 0)
                            return keptRecognitions
                    }
                }
            }
        }

        return keptRecognitions
    }

}
