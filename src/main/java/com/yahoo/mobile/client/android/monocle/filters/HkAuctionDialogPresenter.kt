/*
 * Hides the seller-rating section when the search conditions carry a non-null seller; every other
 * case falls through to the default presenter's decision.
 */
package com.yahoo.mobile.client.android.monocle.filters

import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter

object HkAuctionDialogPresenter : DefaultFilterDialogPresenter() {
    override fun shouldShowSection(conditionData: MNCSearchConditionData, filterType: MNCUiFilter.Type) =
        if (filterType == MNCUiFilter.Type.SellerRating && conditionData.seller != null) {
            false
        } else {
            super.shouldShowSection(conditionData, filterType)
        }
}
