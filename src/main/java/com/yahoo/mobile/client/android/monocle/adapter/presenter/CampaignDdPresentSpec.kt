/*
 * Optional display values for a campaign card; CampaignDdPresenter skips null colors and shows
 * null images as empty.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.model.MNCImageDimensions

data class CampaignDdPresentSpec(
    val images: List<MNCImageDimensions>? = null,
    val title: String? = null,
    val titleColor: Int? = null,
    val borderTint: Int? = null,
    val cardBgColor: Int? = null
)
