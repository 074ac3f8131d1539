/*
 * Drives a promo button on the search fragment that toggles a metro express shipping filter. When
 * the filter is off, a click shows the loading overlay and asks the configured metro express
 * delegate for the user's location. The callback hides the overlay and, given a metro location,
 * turns the filter on with distance-ascending sort and confirms the filters on the fragment. When
 * the filter is on, a click removes it and clears both locations. shouldDisplay reports true only
 * when the search result has a metro express product, and applyState tints the button to match the
 * filter state.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.location.Location
import android.view.View
import android.view.ViewStub
import android.widget.Button

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.drawable
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCTheme
import com.yahoo.mobile.client.android.monocle.model.MNCFilterType
import com.yahoo.mobile.client.android.monocle.model.MNCMetroLocation
import com.yahoo.mobile.client.android.monocle.model.MNCMetroLocationError
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.model.hasMetroExpressProduct
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.isFilterByMetroExpress
import com.yahoo.mobile.client.android.monocle.util.withTintColor
import com.yahoo.mobile.client.android.monocle.view.listener.IMNCPromoButtonDelegate

internal sealed class PromoButtonImpl : IMNCPromoButtonDelegate {

    class MetroExpress(private val fragment: MNCSearchFragment, private val theme: MNCTheme) : PromoButtonImpl() {
        private val metroExpressDelegate = MonocleEnvironment.config.metroExpressDelegate

        /**
         * Writes both locations onto the fragment's condition data, then updates the metro filter
         * according to isToggleOn. With a metro location it sets distance-ascending sort. Without
         * one, an existing distance sort is replaced by the filter manager's default sort, so that
         * sort does not outlive the cleared location. Every call ends by confirming the filters,
         * which hands the filter set back to the fragment.
         */
        private fun applyMetroExpressFilter(isToggleOn: Boolean, gpsLocation: Location?, metroLocation: MNCMetroLocation?) {
            conditionData.gpsLocation = gpsLocation
            conditionData.metroLocation = metroLocation

            val uiFilterSet = conditionData.filterSet
            val metroExpressFilter = MNCUiFilter.buildUiFilter(R.id.ymnc_filter_shipment_metro) { setName(string(R.string.ymnc_metro_express)) }
            uiFilterSet.updateFilter(metroExpressFilter, isToggleOn)

            if (metroLocation != null) {
                val distanceAscendingFilter = MNCUiFilter.buildUiFilter(R.id.ymnc_filter_sort_distance_asc) {
                    setName(string(R.string.ymnc_filter_sort_distance_asc))
                }
                uiFilterSet.updateFilter(distanceAscendingFilter)
            } else if (uiFilterSet.hasSort(R.id.ymnc_filter_sort_distance_asc)) {
                val defaultSort = MonocleEnvironment.config.appProperty.filterManager.dialogInitializer.getDefaultSort(conditionData)
                uiFilterSet.updateFilter(defaultSort)
            }

            fragment.onFiltersConfirmed(MNCFilterType.Filter, uiFilterSet)
        }

        /**
         * Turns the filter on while keeping whatever metro location the condition data already
         * holds, then opens the filter bar's dialog under the metro express title; if filterBar is
         * null, only the filter is applied.
         */
        private fun showMetroExpressDialog() {
            applyMetroExpressFilter(true, null, conditionData.metroLocation)
            filterBar?.showFilterDialog(string(R.string.ymnc_metro_express), true)
        }

        /**
         * These getters read the fragment on each access, so they always see its current condition
         * data and views rather than values captured at construction.
         */
        private val conditionData get() = fragment.conditionData
        private val filterBar get() = fragment.filterBar
        private val overlayLoadingView get() = fragment.overlayLoadingView

        /**
         * Hides the overlay whatever the outcome. Only UnknownLocation opens the dialog; other
         * errors do nothing here. A non-null metro location is applied, also converted to a GPS
         * location. Distance sort is then set again and confirmed a second time. An
         * UnknownLocation error that arrives with a location runs both paths.
         */
        private val metroLocationCallback = object : MonocleEnvironment.IMNCMetroLocationCallback {
            override fun onCallback(error: MNCMetroLocationError?, metroLocation: MNCMetroLocation?) {
                overlayLoadingView?.visibility = View.GONE

                when (error) {
                    MNCMetroLocationError.UnknownLocation -> {
                        showMetroExpressDialog()
                    }
                    else -> {
                    }
                }

                if (metroLocation != null) {
                    applyMetroExpressFilter(true, metroLocation.toGpsLocation("MetroExpress"), metroLocation)
                    val distanceAscendingFilter = MNCUiFilter.buildUiFilter(R.id.ymnc_filter_sort_distance_asc) {
                        setName(string(R.string.ymnc_filter_sort_distance_asc))
                    }
                    conditionData.filterSet.updateFilter(distanceAscendingFilter)
                    fragment.onFiltersConfirmed(MNCFilterType.Filter, conditionData.filterSet)
                }
            }
        }

        override fun shouldDisplay(conditionData: MNCSearchConditionData, searchResult: MNCSearchResult?): Boolean {
            return searchResult?.hasMetroExpressProduct() == true
        }

        /**
         * The click acts as a toggle on isFilterByMetroExpress. If no metro express delegate is
         * configured, the overlay is shown but no location request is made.
         */
        override fun onClick(button: Button, conditionData: MNCSearchConditionData) {
            if (!conditionData.isFilterByMetroExpress) {
                overlayLoadingView?.visibility = View.VISIBLE
                metroExpressDelegate?.loadUserLocation(fragment, metroLocationCallback)
            } else {
                applyMetroExpressFilter(false, null, null)
            }
        }

        /**
         * Link color while the metro express filter is active, dark grey otherwise; the same color
         * tints the leading motor icon.
         */
        override fun applyState(button: Button, conditionData: MNCSearchConditionData) {
            val buttonColor = when {
                conditionData.isFilterByMetroExpress -> theme.linkColor
                else -> color(R.color.ymnc_dark_grey)
            }
            button.setTextColor(buttonColor)
            button.setCompoundDrawablesWithIntrinsicBounds(drawable(R.drawable.ymnc_icon_motor).withTintColor(buttonColor), null, null, null)
        }

        /**
         * The layout must be set before inflate, and the cast assumes that layout's root view is a
         * Button.
         */
        override fun inflate(viewStub: ViewStub): Button {
            viewStub.layoutResource = R.layout.ymnc_view_stub_promo_metro_express
            return viewStub.inflate() as Button
        }
    }
}
