/*
 * Holds a photo's numeric id together with its file path on local storage.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.model

data class AlbumPhoto(
    val id: Long,
    val localFilePath: String
) {
    override fun toString() =
        "AlbumPhoto(id=$id, localFilePath=$localFilePath)"
}
