/*
 * Shows a MetroExpressLocationPicker inside expandableView. The picker is built once, on the first
 * createFilterViews call that has filters, and receives this section's picker listener, its
 * filterSet and the first filter. If conditionData says results are filtered by metro express, the
 * saved city and district are copied into the picker and shown as the hint. Each selection change
 * refreshes the hint, copies the picker's metro and GPS location into conditionData, and notifies
 * onFilterChangedListener. setLocationPickerListener must be called before the picker is built, or
 * the picker never receives the listener.
 */
package com.yahoo.mobile.client.android.monocle.view.filtersection

import android.content.Context
import android.util.AttributeSet

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilterSet
import com.yahoo.mobile.client.android.monocle.uimodel.metroLocationCity
import com.yahoo.mobile.client.android.monocle.uimodel.metroLocationDistrict
import com.yahoo.mobile.client.android.monocle.uimodel.isFilterByMetroExpress
import com.yahoo.mobile.client.android.monocle.view.MetroExpressLocationPicker
import com.yahoo.mobile.client.android.monocle.view.listener.IMNCMetroExpressLocationPickerListener

class MetroExpressFilterSectionLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FilterSectionLayout(context, attrs, defStyleAttr) {

    /**
     * Once this is non-null, later createFilterViews calls return early and no second picker is
     * added.
     */
    private var metroExpressPicker: MetroExpressLocationPicker? = null
    private var locationPickerListener: IMNCMetroExpressLocationPickerListener? = null

    override fun createFilterViews() {
        // Nothing is built when filters is null; an empty list makes filters!![0] throw.
        filters?.also {
            if (null != metroExpressPicker) {
                return;
            }
            val locationPicker = MetroExpressLocationPicker(context).apply {
                val sectionLayout = this@MetroExpressFilterSectionLayout
                listener = sectionLayout.locationPickerListener
                filterSet = sectionLayout.filterSet
                setMetroExpressFilter(filters!![0])
            }
            metroExpressPicker = locationPicker
            if (conditionData.isFilterByMetroExpress){
                val city = conditionData.metroLocationCity
                val district = conditionData.metroLocationDistrict
                locationPicker.selectedCity = city
                locationPicker.selectedDistrict = district
                updateLocationHint(city, district)
            }

            locationPicker.setOnSelectionChangedListener(object : MetroExpressLocationPicker.OnSelectionChangedListener {

                override fun onSelectionChanged(filter: MNCUiFilter) {
                    updateLocationHint(locationPicker.city, locationPicker.district)
                    conditionData.metroLocation = locationPicker.metroLocation
                    conditionData.gpsLocation = locationPicker.gpsLocation
                    onFilterChangedListener?.onFiltersChanged(filterSet, filter, sectionTitle)
                }
            })
            expandableView.addView(locationPicker)
        }
    }

    /**
     * Returns this so calls can be chained. The stored listener is only read when the picker is
     * created.
     */
    fun setLocationPickerListener(locationPickerListener: IMNCMetroExpressLocationPickerListener): MetroExpressFilterSectionLayout {
        this.locationPickerListener = locationPickerListener
        return this
    }

    /**
     * The incoming set is copied into this section's own filterSet first, and the picker is then
     * reset against that copy.
     */
    override fun resetFilterViews(filterSet: MNCUiFilterSet) {
        hintView.text = ""
        this.filterSet.copyFrom(filterSet)
        metroExpressPicker?.resetDefaultSetting(this.filterSet)
        selectedCount = 0;
    }

    /**
     * If the picker's checkbox is unchecked, the hint is "" and the count is 0. If it is checked
     * with city A and district B, the hint is "A,B" and the count is 1. If it is checked but the
     * city or district is empty or equals its placeholder string, the hint is the metro express
     * label.
     */
    private fun updateLocationHint(city: String?, district: String?) {
        selectedCount = 0;
        hintView.text = when {
            metroExpressPicker?.isMetroExpressCheckBoxChecked == true -> {
                selectedCount = 1
                when {
                    city.isNullOrEmpty() ||
                            district.isNullOrEmpty() ||
                            (string(R.string.ymnc_filter_city) == city) ||
                            (string(R.string.ymnc_filter_district) == district) ->
                        string(R.string.ymnc_metro_express)

                    else -> "$city,$district"
                }
            }

            else -> ""
        }
    }
}
