/*
 * The three stages of an update flow, in declared order.
 */
package com.yahoo.mobile.client.android.monocle.imagesearch.model

enum class UpdateStep {
    Welcome,
    Downloading,
    DownloadCompleted
}
