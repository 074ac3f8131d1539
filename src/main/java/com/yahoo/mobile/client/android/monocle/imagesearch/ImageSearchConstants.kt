/*
 * Shared image search constants: model input size and stored file name.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch

object ImageSearchConstants {
    const val INPUT_SIZE = 416

    const val MODEL_FILE_NAME = "imagesearch.model"
}
