/*
 * Turns a campaign and a display mode into a CampaignDdPresentSpec, with colors taken from the
 * injected MNCTheme. Both modes use the same image choice and use the discount message as the
 * title. Grid uses a fixed title color and the grid theme's campaign color as background, and sets
 * no border tint. Any other mode takes title, border and background colors from the list theme.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.model.MNCCampaign
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCImageDimensions

internal class CampaignDdPresentSpecBuilder(private val theme: MNCTheme) {
    // Product images when present, otherwise the campaign's own images
    private fun chooseImages(campaign: MNCCampaign): List<MNCImageDimensions> {
        return if (campaign.productImages.isNotEmpty()) {
            campaign.productImages
        } else {
            // Wraps campaign.images in one MNCImageDimensions, so the result is a one-element
            // list.
            listOf(MNCImageDimensions(campaign.images))
        }
    }

    fun build(campaign: MNCCampaign, displayMode: MNCDisplayMode): CampaignDdPresentSpec {
        // Only Grid is tested; every other display mode falls through to the list-style spec.
        return if (displayMode == MNCDisplayMode.Grid) {
            CampaignDdPresentSpec(
                images = chooseImages(campaign),
                title = campaign.discountMessage,
                titleColor = -1,
                cardBgColor = theme.gridItemTheme.campaignColor
            )
        } else {
            CampaignDdPresentSpec(
                images = chooseImages(campaign),
                title = campaign.discountMessage,
                titleColor = theme.listItemTheme.campaignColor,
                borderTint = theme.listItemTheme.campaignColor,
                cardBgColor = theme.listItemTheme.campaignColor2
            )
        }
    }
}
