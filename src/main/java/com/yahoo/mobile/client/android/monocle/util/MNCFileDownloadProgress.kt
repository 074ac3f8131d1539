/*
 * Mutable holder for one download's byte counts, target file and source URL.
 */
package com.yahoo.mobile.client.android.monocle.util

import java.io.File

data class MNCFileDownloadProgress(
    var downloadedBytes: Long,
    var expectedBytes: Long,
    var file: File,
    var url: String
)
