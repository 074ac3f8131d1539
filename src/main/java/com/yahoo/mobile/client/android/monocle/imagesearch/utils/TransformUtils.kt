/*
 * Provides geometry and pixel helpers for camera frames and image files, and holds no state.
 * createMatrix builds the rotation-and-scale Matrix that applyTransformToBitmap draws with. File
 * decoding is bounded by the GL texture limit through the sample-size calculation.
 * createBitmapFromYuvFrame converts each pixel through yuvImageToPixels, yuvToRgb and clamp.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.media.Image
import android.opengl.GLES10

import androidx.exifinterface.media.ExifInterface

import java.io.File
import java.nio.ByteBuffer

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object TransformUtils {
    /**
     * Flipped, transposed and undefined orientations all map to 0, so only pure rotations are
     * reported.
     */
    fun getExifRotation(file: File): Int {
        val exif = ExifInterface(file.absolutePath)
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

    /**
     * Reads only the header bounds, then doubles the sample size until both scaled sides fit the
     * limit. For example, 6000x4000 with a 4096 limit gives 2 (3000x2000). An undecodable file
     * leaves the bounds at -1, which returns 1.
     */
    fun calculateBitmapSampleSize(file: File): Int {
        val maxSize = getMaxTextureSize()

        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true

        BitmapFactory.decodeFile(file.absolutePath, options)
        var sampleSize = 1
        while (options.outHeight / sampleSize > maxSize || options.outWidth / sampleSize > maxSize) {
            sampleSize *= 2
        }

        return sampleSize
    }

    /**
     * Without a current GL context the query leaves 0 in the array, which falls back to 2048. A
     * reported size is capped at 4096, so 16384 becomes 4096.
     */
    private fun getMaxTextureSize(): Int {
        val maxSize = intArrayOf(0)
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0)
        var ret = maxSize[0]
        if (ret == 0) {
            ret = 2048
        } else {
            ret = Math.min(ret, 4096)
        }
        return ret
    }

    /**
     * Builds the mapping in post-applied order: center to origin, rotate, scale, then move to the
     * destination center. Only srcRotation turns the image; dstRotation only swaps the destination
     * sides. Example: 640x480 at 90 into 1080x1920 at 0 treats the source as 480x640, giving
     * scaleW 2.25 and scaleH 3. CenterInside uses 2.25, CenterCrop uses 3 and Fit uses both, then
     * the matrix translates to (540, 960).
     */
    fun createMatrix(srcWidth: Int, srcHeight: Int, srcRotation: Int,
                     dstWidth: Int, dstHeight: Int, dstRotation: Int,
                     scaleType: MNCTransformScaleType): Matrix {
        val matrix = Matrix()

        // Translate input center to coordinates origin.
        // (w/2,h/2) => (0,0)
        matrix.postTranslate(-srcWidth * 0.5f, -srcHeight * 0.5f)

        // Rotate the frame coordinate system to be oriented upwards.
        if (srcRotation > 0) {
            matrix.postRotate(srcRotation.toFloat())
        }

        // Handle rotated dimension
        val isSrcRotated = (abs(srcRotation) + 90) % 180 == 0
        val srcW = if (!isSrcRotated) srcWidth else srcHeight
        val srcH = if (!isSrcRotated) srcHeight else srcWidth
        val isDstRotated = (abs(dstRotation) + 90) % 180 == 0
        val dstW = if (!isDstRotated) dstWidth else dstHeight
        val dstH = if (!isDstRotated) dstHeight else dstWidth

        // Do AspectRatio resizing if required
        if (srcW != dstW || srcH != dstH) {
            val scaleW = dstW / srcW.toFloat()
            val scaleH = dstH / srcH.toFloat()
            when (scaleType) {
                MNCTransformScaleType.CenterInside -> {
                    val scaleFactor = min(scaleW, scaleH)
                    matrix.postScale(scaleFactor, scaleFactor)
                }
                MNCTransformScaleType.CenterCrop -> {
                    val scaleFactor = max(scaleW, scaleH)
                    matrix.postScale(scaleFactor, scaleFactor)
                }
                MNCTransformScaleType.Fit -> {
                    matrix.postScale(scaleW, scaleH)
                }
            }
        }

        // Move input center to the destination center.
        // (0,0) => (dstW/2,dstH/2)
        matrix.postTranslate(dstW * 0.5f, dstH * 0.5f)
        return matrix
    }

    fun applyTransformToBitmap(dstBitmap: Bitmap, srcBitmap: Bitmap, transform: Matrix) {
        val canvas = Canvas(dstBitmap)
        // Filling with black first makes areas the transformed source does not cover, such as
        // CenterInside borders, black instead of leftover pixels.
        canvas.drawColor(Color.BLACK)
        canvas.drawBitmap(srcBitmap, transform, null)
    }

    /**
     * Expects a three-plane 4:2:0 image. setPixels gets stride w because yuvImageToPixels packs
     * rows without padding.
     */
    fun createBitmapFromYuvFrame(image: Image): Bitmap {
        val w = image.width
        val h = image.height
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val bmpData = yuvImageToPixels(image, w, h)
        bmp.setPixels(bmpData, 0, w, 0, 0, w, h)
        return bmp
    }

    /**
     * Example: y=235 with u=v=128 gives 1192*219=261048, which shifts down to 254 on every
     * channel; y at or below 16 with neutral chroma gives black. The clamp limit 262143 shifted
     * right by 10 is 255, so each channel fits in a byte.
     */
    private fun yuvToRgb(y: Int, u: Int, v: Int): Int {
        // Fixed-point conversion (10 fractional bits), clamped to 18 bits before scaling down.
        val y1192 = 1192 * max(0, y - 16)
        val v1634 = 1634 * (v - 128)
        val v833 = 833 * (v - 128)
        val u400 = 400 * (u - 128)
        val u2066 = 2066 * (u - 128)

        val r = clamp(y1192 + v1634, 0, 262143) shr 10 and 0xff
        val g = clamp(y1192 - v833 - u400, 0, 262143) shr 10 and 0xff
        val b = clamp(y1192 + u2066, 0, 262143) shr 10 and 0xff

        return Color.argb(0xff, r, g, b)
    }

    private fun yuvImageToPixels(image: Image, width: Int, height: Int): IntArray {
        val pixels = IntArray(width * height)

        val planes = image.planes

        // Plane 0 is the Y / Luminance
        // Plane 1 is U chrominance (blue–yellow difference in 2×2 blocks).
        // Plane 2 is V chrominance (red–cyan difference in 2×2 blocks), same size as Plane[1]

        val yPlane = planes[0].buffer
        val uPlane = planes[1].buffer // Cb
        val vPlane = planes[2].buffer // Cr

        // The U/V planes are guaranteed to have the same row stride and pixel stride.
        val yRowStride = planes[0].rowStride
        val uvRowStride = planes[1].rowStride
        val uvPixelStride = planes[1].pixelStride

        var yIndex: Int
        var uvIndex: Int
        var y: Int
        var u: Int
        var v: Int
        for (j in 0 until height) {
            for (i in 0 until width) {
                // Y is read with a pixel stride of 1, and the row stride skips any padding at the
                // end of each row.
                yIndex = j * yRowStride + i
                // Halving both coordinates picks the chroma sample shared by each 2x2 block, and
                // the pixel stride covers planar (1) and interleaved (2) layouts. Example: i=5,
                // j=3, row stride 320 and pixel stride 2 give 320+4=324.
                uvIndex = (j shr 1) * uvRowStride + (i shr 1) * uvPixelStride

                y = yPlane.readUnsignedByte(yIndex)
                u = uPlane.readUnsignedByte(uvIndex)
                v = vPlane.readUnsignedByte(uvIndex)
                pixels[j * width + i] = yuvToRgb(y, u, v)
            }
        }

        return pixels
    }

    /**
     * The absolute get leaves the buffer position untouched, and the mask turns the signed byte
     * into 0..255.
     */
    private fun ByteBuffer.readUnsignedByte(offset: Int): Int {
        return this[offset].toInt() and 0xff
    }

    private fun clamp(x: Int, cmin: Int, cmax: Int): Int {
        return max(cmin, min(x, cmax))
    }
}
