/*
 * Result holding item count, image status and an optional list of PrismItem.
 */
package com.yahoo.mobile.client.android.monocle.model.prism

import androidx.annotation.Keep

@Keep
data class PrismResult(
    val ccode: String? = null,
    val hitCount: Int? = null,
    val imageStatus: Int? = null,
    val items: List<PrismItem>? = null
)
