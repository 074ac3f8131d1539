package com.yahoo.mobile.client.android.monocle.imagesearch.utils

import android.annotation.TargetApi
import android.os.Build
import android.util.Size

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
object CameraUtils {
    /**
     * Given `choices` of `Size`s supported by a camera, chooses the smallest one whose
     * width and height are at least as large as `minSize` and at most as large as `maxSize`,
     * and whose aspect ratio matches with the specified value.
     *
     * @param choices     The list of sizes that the camera supports for the intended output class
     * @param minSize     The minimum desired size
     * @param maxSize     The maximum allowed size
     * @param aspectRatio The aspect ratio
     * @return The optimal `Size`, else the largest matching one below `minSize`,
     * else the first of `choices`
     */
    @Suppress("ReturnCount")
    fun choosePreviewSize(
            choices: Array<Size>,
            minSize: Size,
            maxSize: Size,
            aspectRatio: Size
    ): Size {
        val suitableSizes = ArrayList<Size>()
        val tooSmallSizes = ArrayList<Size>()

        for (option in choices) {
            // The aspect test uses integer division. For 4:3 and height 720, 720 * 4 / 3 = 960, so
            // only a width of exactly 960 matches.
            if (option.width <= maxSize.width && option.height <= maxSize.height &&
                    option.width == option.height * aspectRatio.width / aspectRatio.height) {
                if (option.width >= minSize.width && option.height >= minSize.height) {
                    suitableSizes.add(option)
                } else {
                    tooSmallSizes.add(option)
                }
            }
        }

        if (suitableSizes.size > 1) {
            suitableSizes.sortBy { size -> size.width * size.height }
        }

        // The fallback order is the smallest suitable size, then the largest too-small one, then
        // the first choice. An empty choices array throws NoSuchElementException.
        return suitableSizes.minByOrNull { size -> size.width * size.height } ?:
                tooSmallSizes.maxByOrNull { size -> size.width * size.height } ?:
                choices.first()
    }
}
