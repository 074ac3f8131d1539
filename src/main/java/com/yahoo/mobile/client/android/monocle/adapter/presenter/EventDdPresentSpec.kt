/*
 * Optional display values for an event card, including a title background resource with its tint
 * and the source MNCEvent; every field defaults to null.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.model.MNCEvent
import com.yahoo.mobile.client.android.monocle.model.MNCImageDimensions

data class EventDdPresentSpec(
    val images: List<MNCImageDimensions>? = null,
    val title: String? = null,
    val titleColor: Int? = null,
    val titleBgResId: Int? = null,
    val titleBgTint: Int? = null,
    val description: String? = null,
    val descriptionColor: Int? = null,
    val cardBgColor: Int? = null,
    val event: MNCEvent? = null
)
