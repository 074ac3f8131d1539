/*
 * Decides which options and sections the auction filter dialog shows, and when a section is
 * updated after a pick. Each check removes only specific auction cases and passes everything else
 * to the inherited presenter, so the base rules still apply to any filter not named here.
 */
package com.yahoo.mobile.client.android.monocle.filters

import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.isFilterByMetroExpress
import com.yahoo.mobile.client.android.monocle.view.filtersection.FilterSectionLayout

object AuctionDialogPresenter : DefaultFilterDialogPresenter() {
    private fun hasBiddableType(data: MNCSearchConditionData): Boolean {
        return data.filterSet.hasType(R.id.ymnc_filter_type_biddable)
    }

    override fun shouldShowOption(conditionData: MNCSearchConditionData, filter: MNCUiFilter): Boolean {
        // The bid-count sort stays hidden unless the filter set already has the biddable type.
        if (filter.id == R.id.ymnc_filter_sort_bid_count_desc && !hasBiddableType(conditionData)) {
            return false
        }

        if (filter.id == R.id.ymnc_filter_payment_post_office) {
            if (conditionData.isFilterByMetroExpress) {
                return false
            }
        }

        return super.shouldShowOption(conditionData, filter)
    }

    override fun shouldShowSection(conditionData: MNCSearchConditionData, filterType: MNCUiFilter.Type): Boolean {
        if (filterType == MNCUiFilter.Type.SellerRating) {
            // A search limited to one seller hides the seller-rating section.
            if (conditionData.seller != null) {
                return false
            }
        }

        if (filterType == MNCUiFilter.Type.Shipment) {
            // Metro express hides the whole shipment section, just as it hides the post-office
            // payment option above.
            if (conditionData.isFilterByMetroExpress) {
                return false
            }
        }

        return super.shouldShowSection(conditionData, filterType)
    }

    override fun shouldUpdateSection(filterSectionLayout: FilterSectionLayout,
                                     conditionData: MNCSearchConditionData,
                                     selectedUiFilter: MNCUiFilter): Boolean {

        // True only when the biddable type was just picked and the section's first filter is a
        // sort. This ties in with the bid-count rule in shouldShowOption, because that sort option
        // depends on this type.
        return selectedUiFilter.id == R.id.ymnc_filter_type_biddable
                && filterSectionLayout.filters?.firstOrNull()?.type == MNCUiFilter.Type.Sort
    }
}
