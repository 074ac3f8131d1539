/*
 * A vertical picker that chooses a ship-from city and district for a Metro/Express shipment
 * filter, with a checkbox that turns the filter on and off. The constructor adds a default city
 * whose only district is a default district, then asks the delegate for location groups; the
 * callback fills the lookup maps and builds the spinners. The first checkbox click asks the
 * listener for the user's location, and the answer is applied by selecting its city and district.
 * Picking a district resolves a location, reports it to the delegate and the listener, and then
 * notifySelectionChanged updates the filter set and the selection listener.
 */
package com.yahoo.mobile.client.android.monocle.view

import android.content.Context
import android.location.Location
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.pixelOffset
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.adapter.presenter.MNCThemeBuilder
import com.yahoo.mobile.client.android.monocle.model.MNCMetroLocation
import com.yahoo.mobile.client.android.monocle.model.MNCMetroLocationError
import com.yahoo.mobile.client.android.monocle.model.MNCMetroLocationGroup
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilter
import com.yahoo.mobile.client.android.monocle.uimodel.MNCUiFilterSet
import com.yahoo.mobile.client.android.monocle.view.filtersection.CheckBoxFilterSectionLayout
import com.yahoo.mobile.client.android.monocle.view.listener.IMNCMetroExpressLocationPickerListener

/**
 * 用来选择Metro /Express Shipment方式的发货地地址的picker
 */
class MetroExpressLocationPicker : LinearLayout {

    /**
     * Receives the uiFilter each time the checkbox or a district choice turns the filter on or
     * off.
     */
    interface OnSelectionChangedListener {
        fun onSelectionChanged(filter: MNCUiFilter)
    }

    /**
     * Passed to filterSet.updateFilter and to the selection listener; notifySelectionChanged does
     * nothing while this is null.
     */
    private var uiFilter: MNCUiFilter? = null
    private var selectionListener: OnSelectionChangedListener? = null
    var listener: IMNCMetroExpressLocationPickerListener? = null
    private var filterSet: MNCUiFilterSet? = null
    /**
     * When null, no picker data is loaded, so the spinners get no adapters, and district choices
     * never resolve a location.
     */
    private val delegate = MonocleEnvironment.config.metroExpressDelegate
    /**
     * Stays true until the first checkbox click, or until restoreShipmentCheckBox finds the metro
     * shipment. While true, a click loads the user location instead of notifying.
     */
    private var firstClickPending = true
    /**
     * Set only when a district choice matches a key in metroLocationsByKey. It is cleared by
     * resetDefaultSetting and before each district lookup.
     */
    var metroLocation: MNCMetroLocation? = null
        private set

    var gpsLocation: Location? = null
        private set

    private val defaultCity = string(R.string.ymnc_filter_city)
    private val defaultDistrict = string(R.string.ymnc_filter_district)

    /**
     * Tracked apart from the spinner so the item listeners can ignore the same item being selected
     * again.
     */
    var selectedCity: String? = defaultCity
    var selectedDistrict: String? = defaultDistrict

    // 最后需要恢复的district
    private var pendingDistrict: String? = null

    /**
     * Keyed "city_district" from the location's own city, e.g. city "A" and district "B" give
     * "A_B". The district listener looks keys up with selectedCity.
     */
    private val metroLocationsByKey = HashMap<String, MNCMetroLocation>()
    private val districtsByCity = HashMap<String, List<String>>()
    /**
     * Index 0 is always defaultCity, and groups are appended after it in the order they arrive;
     * resetDefaultSetting relies on position 0.
     */
    private val cityNames = mutableListOf<String>()

    private val citySpinner: Spinner
    private val districtSpinner: Spinner

    private lateinit var metroExpressCheckBox: AppCompatCheckBox
    private lateinit var cityAdapter: ArrayAdapter<String>
    private lateinit var districtAdapter: ArrayAdapter<String>

    /**
     * Reads the spinner's current item, not selectedCity, so it reflects what is shown.
     */
    val city: String get() = citySpinner.selectedItem as String
    val district: String get() = districtSpinner.selectedItem as String
    val isMetroExpressCheckBoxChecked get() = metroExpressCheckBox.isChecked

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.ymnc_filter_district_picker, this)
        orientation = VERTICAL
        citySpinner = findViewById(R.id.ymnc_filter_city_spinner)
        districtSpinner = findViewById(R.id.ymnc_filter_district_spinner)
        findViewById<TextView>(R.id.ymnc_filter_metro_express_rule).setOnClickListener {
            listener?.showFeeDetails()
        }
        val checkBoxText = string(R.string.ymnc_metro_express)
        metroExpressCheckBox = findViewById<AppCompatCheckBox>(R.id.ymnc_filter_checkbox).apply {
            // The checkbox text joined to itself with an underscore.
            contentDescription = checkBoxText + "_" + checkBoxText
            text = checkBoxText
            setOnClickListener(checkBoxClickListener)
            CheckBoxFilterSectionLayout.initCompoundDrawable(
                context,
                this,
                pixelOffset(R.dimen.ymnc_filter_checkbox_radio_padding),
                MNCThemeBuilder().build(context, MNCAppProperty.Auction).linkColor
            )
        }
        // Clearing and then adding the default city first keeps it at index 0 ahead of any loaded
        // groups.
        cityNames.clear()
        districtsByCity.clear()
        metroLocationsByKey.clear()
        // Add default city
        cityNames.add(defaultCity)
        districtsByCity[defaultCity] = mutableListOf(defaultDistrict)
        // The adapters are built only inside this callback, in restoreSelection, after the groups
        // are in the maps.
        delegate?.let {
            it.loadPickerData(object : MonocleEnvironment.IMNCMetroLocationGroupsCallback {
                override fun onCallback(groups: List<MNCMetroLocationGroup>) {
                    addLocationGroups(groups)
                    restoreSelection()
                }
            })
        }
    }

    /**
     * selectedDistrict is reset before the city spinner goes back to position 0. When the rebuilt
     * district spinner then selects the default district, the district listener sees no change and
     * returns, so the checkbox stays unchecked. The filter set is copied only if setFilterSet was
     * called before.
     */
    fun resetDefaultSetting(filterSet: MNCUiFilterSet) {
        this.filterSet?.copyFrom(filterSet)
        clearMetroExpressCheckBox()
        selectedDistrict = defaultDistrict
        citySpinner.setSelection(0)
        this.metroLocation = null
        this.gpsLocation = null
        listener?.setLocation(null, null)
    }

    /**
     * Also checks the box when the set already holds the metro shipment.
     */
    fun setFilterSet(filterSet: MNCUiFilterSet) {
        this.filterSet = filterSet
        restoreShipmentCheckBox()
    }

    /**
     * Groups with a null city or null locations are skipped, and so are locations with a null
     * district. A city that appears twice is added to cityNames twice, and its district list is
     * replaced by the later one.
     */
    private fun addLocationGroups(groups: List<MNCMetroLocationGroup>) {
        groups.forEach {
            val city = it.city
            val locations = it.locations
            if (city == null || locations == null) {
                return@forEach
            }
            cityNames.add(city)
            val districts = mutableListOf<String>()
            locations.forEach { location ->
                val district = location.district
                if (district != null) {
                    districts.add(district)
                    metroLocationsByKey["${location.city}_${location.district}"] = location
                }
            }
            districtsByCity[city] = districts
        }
    }

    /**
     * Clearing firstClickPending here means later clicks notify directly and do not load the user
     * location.
     */
    private fun restoreShipmentCheckBox() {
        filterSet?.let {
            if (it.hasShipment(R.id.ymnc_filter_shipment_metro)) {
                metroExpressCheckBox.isChecked = true
                firstClickPending = false
            }
        }
    }

    /**
     * The adapter wraps cityNames itself, so the list must be complete before this runs.
     */
    private fun setupCityAdapter() {
        cityAdapter = ArrayAdapter(
            context,
            R.layout.ymnc_filter_spinner_item,
            android.R.id.text1,
            cityNames
        ).apply {
            setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        }.also {
            this.citySpinner.adapter = it
            citySpinner.onItemSelectedListener = citySelectedListener
        }
    }

    /**
     * The saved city and district are read first, then the adapters are rebuilt and both
     * selections are applied. The picker opens only when the listener asks for it.
     */
    private fun restoreSelection() {
        val city = this.selectedCity
        val district = this.selectedDistrict
        setupCityAdapter()
        setupDistrictSpinner(city)
        selectCity(city)
        selectDistrict(city, district)
        listener?.let {
            if (listener?.shouldOpenPickerFromSection() == true) {
                openPickerIfSectionSelected()
            }
        }
    }

    /**
     * Matches the current section title against the checkbox label; performClick opens the city
     * dropdown.
     */
    private fun openPickerIfSectionSelected() {
        if (listener?.getCurrentFilterSectionTitle() == string(R.string.ymnc_metro_express)) {
            citySpinner.performClick()
        }
    }

    fun setMetroExpressFilter(uiFilter: MNCUiFilter) {
        this.uiFilter = uiFilter
    }

    fun setOnSelectionChangedListener(listener: OnSelectionChangedListener) {
        this.selectionListener = listener
    }

    /**
     * Stops the loading state first. UnknownLocation notifies with the location already held and
     * may open the picker. NoServiceAvailable only unchecks the box, and other errors do nothing.
     * A location that is also passed is handled too.
     */
    private val metroLocationCallback = object : MonocleEnvironment.IMNCMetroLocationCallback {
        override fun onCallback(error: MNCMetroLocationError?, metroLocation: MNCMetroLocation?) {
            setIsLoading(false)
            error?.let {
                when (error) {
                    MNCMetroLocationError.UnknownLocation -> {
                        notifySelectionChanged(true)
                        openPickerIfSectionSelected()
                    }
                    MNCMetroLocationError.NoServiceAvailable -> {
                        clearMetroExpressCheckBox()
                    }
                    else -> Unit
                }
            }
            // Notifies with the field metroLocation, not this parameter; the field changes only
            // after a district is selected. For a different city, the district waits in
            // pendingDistrict until the city listener has rebuilt the district list. If the city
            // is not in cityNames, selectCity does nothing and the district stays pending.
            metroLocation?.let {
                notifySelectionChanged(true)
                val city = metroLocation.city
                val district = metroLocation.district
                if (city != null && district != null) {
                    if (city == selectedCity) {
                        selectDistrict(city, district)
                    } else {
                        selectCity(city)
                        pendingDistrict = district
                    }
                }
            }
        }
    }

    /**
     * CompoundButton toggles its state before this runs. The first click sends no notification,
     * because metroLocationCallback does that, and the pending flag is cleared even when no
     * listener is set.
     */
    private val checkBoxClickListener = OnClickListener { view ->
        if (firstClickPending) {
            listener?.let {
                setIsLoading(true)
                listener?.loadUserLocation(metroLocationCallback)
            }
            firstClickPending = false
        } else if (view is AppCompatCheckBox) {
            notifySelectionChanged(view.isChecked)
        }
    }

    /**
     * For a city not already selected, this records it, rebuilds the district spinner and then
     * applies any pendingDistrict, e.g. district "Y" that is waiting for city "X".
     */
    private val citySelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            cityAdapter.getItem(position)?.run {
                if (this == selectedCity) {
                    return
                }
                selectedCity = this
                setupDistrictSpinner(this)
                pendingDistrict?.apply {
                    selectDistrict(this@run, this)
                    pendingDistrict = null
                }
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>) {
            // Do nothing
        }
    }

    /**
     * A new district checks the box and resolves its location. The default city or the default
     * district leaves both locations null, so the listener gets nulls; each path then notifies as
     * selected.
     */
    private val districtSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            districtAdapter.getItem(position)?.run {
                if (this == selectedDistrict) {
                    return
                }
                // When no MetroExpressCheckBox is checked, disable selection of default district
                if (!metroExpressCheckBox.isChecked && defaultDistrict == this) {
                    return
                }
                selectedDistrict = this
                metroExpressCheckBox.isChecked = true
                delegate?.let {
                    metroLocation = null
                    gpsLocation = null
                    if (selectedCity != defaultCity && this != defaultDistrict) {
                        val key = "${selectedCity}_$this"
                        metroLocationsByKey[key]?.run {
                            delegate.onUserLocationChanged(this)
                            metroLocation = this
                            gpsLocation = toGpsLocation("MetroExpress")
                        }
                    }
                    listener?.setLocation(metroLocation, gpsLocation)
                }
                notifySelectionChanged(true)
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>) {
            // Do nothing
        }
    }

    private fun setIsLoading(isLoading: Boolean) {
        listener?.setIsLoading(isLoading)
    }

    /**
     * Each call makes a new adapter, and the spinner then selects position 0, which the district
     * listener ignores for the default district while the box is unchecked.
     */
    private fun setupDistrictSpinner(city: String?) {
        if (city == null) return
        val districtArray = districtsByCity[city]
        districtAdapter = ArrayAdapter(
            context,
            R.layout.ymnc_filter_spinner_item,
            android.R.id.text1,
            districtArray
        ).apply {
            setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        }.also {
            districtSpinner.adapter = it
            districtSpinner.onItemSelectedListener = districtSelectedListener
        }
    }

    /**
     * A city not in cityNames is ignored.
     */
    private fun selectCity(city: String?) {
        city?.let {
            val position = cityNames.indexOf(it)
            if (position != -1) {
                citySpinner.setSelection(position)
            }
        }
    }

    /**
     * The index comes from districtsByCity[city], so the district spinner must already show that
     * city's list for the position to match.
     */
    private fun selectDistrict(city: String?, district: String?) {
        city?.let {
            district?.let {
                val districtArray = districtsByCity[city]
                districtArray?.indexOf(district)?.takeIf { it != -1 }?.let {
                    districtSpinner.setSelection(it)
                }
            }
        }
    }

    /**
     * Runs only when both selectionListener and uiFilter are set. When selected is false, the
     * listener gets null locations and the filter is turned off in filterSet.
     */
    private fun notifySelectionChanged(selected: Boolean) {
        selectionListener?.run {
            val metroLocation = if (selected) this@MetroExpressLocationPicker.metroLocation else null
            val gpsLocation = if (selected) this@MetroExpressLocationPicker.gpsLocation else null
            uiFilter?.let {
                listener?.setLocation(metroLocation, gpsLocation)
                filterSet?.updateFilter(it, selected)
                onSelectionChanged(it)
            }
        }
    }

    private fun clearMetroExpressCheckBox() {
        metroExpressCheckBox.isChecked = false
    }
}
