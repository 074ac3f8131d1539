/*
 * Names the six request kinds that a NetworkException records as its type.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.exception

enum class NetworkRequestType {
    GetModelInfo,
    DownloadModelFile,
    UploadImage,
    GetImageSearchResult,
    GetSimilarProductsFromImageSearch,
    GetSimilarProductsFromViewAlsoView
}
