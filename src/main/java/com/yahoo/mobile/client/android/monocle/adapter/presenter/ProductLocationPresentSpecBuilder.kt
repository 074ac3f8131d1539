/*
 * Builds the location tag spec for a product card and picks a strategy by app property. Store maps
 * the product's city and zip codes to names from resource arrays, Auction shows a MetroExpress
 * district or city tag, and Sas reuses that Store lookup for Sas products. Other properties get no
 * tag. The Store and Sas builders are lazy and kept for this builder's lifetime, so their resource
 * tables load once on first use, while an Auction builder is made per call. A null tagSpec in the
 * result means the tag is hidden.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.util.SparseIntArray
import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.color
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.intArray
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.stringArray
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.manager.MNCConfigManager
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.isSas
import com.yahoo.mobile.client.android.monocle.model.isShopping
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.hasUserGpsLocation

/**
 * Product location display spec builder
 */
internal class ProductLocationPresentSpecBuilder(private val property: MNCAppProperty, theme: MNCTheme) {
    private val storeSpecBuilder by lazy { StoreSpecBuilder() }
    private val sasSpecBuilder by lazy { SasSpecBuilder() }

    fun build(conditionData: MNCSearchConditionData, product: MNCProduct): ProductLocationPresentSpec {
        return when (property) {
            MNCAppProperty.Store -> storeSpecBuilder.build(product)
            MNCAppProperty.Auction -> AuctionSpecBuilder(conditionData, product).build()
            MNCAppProperty.Sas -> sasSpecBuilder.build(product)
            else -> ProductLocationPresentSpec()
        }
    }

    inner class AuctionSpecBuilder(
        private val conditionData: MNCSearchConditionData,
        private val product: MNCProduct
    ) {
        fun build(): ProductLocationPresentSpec {
            // This flag picks the tag text below: the district when the user has a GPS location,
            // the city when not.
            val isGpsDistance = conditionData.hasUserGpsLocation
            val isMetroExpress = product.isMetroExpress()
            val metroExpressDistrict = product.metroExpressDistrict
            val metroExpressCity = product.metroExpressCity
            // The config flag is read on every build, and while it is off no Auction product gets
            // a tag.
            val enableMetroExpress = MNCConfigManager.getInstance().isEnableMetroExpress
            // Cases are tried in order. For example, with GPS present but an empty district, the
            // first case fails and the second needs no GPS, so the empty spec is returned rather
            // than the city.
            return when {
                // We have MetroExpress info, and the user has a GPS location
                enableMetroExpress && isMetroExpress && isGpsDistance && !metroExpressDistrict.isNullOrEmpty() -> {
                    ProductLocationPresentSpec(
                        TagSpec(
                            1,
                            -1,
                            metroExpressDistrict,
                            R.drawable.ymnc_icon_motor_with_padding,
                            color(R.color.ymnc_srp_motor_express_bg_color)
                        )
                    )
                }
                // We have MetroExpress info, but the user has no GPS location
                enableMetroExpress && isMetroExpress && !isGpsDistance && !metroExpressCity.isNullOrEmpty() -> {
                    ProductLocationPresentSpec(
                        TagSpec(
                            1,
                            -1,
                            metroExpressCity,
                            R.drawable.ymnc_icon_motor_with_padding,
                            color(R.color.ymnc_srp_motor_express_bg_color)
                        )
                    )
                }
                else -> {
                    // There's no metro express info for this item, or MetroExpress is not enable.
                    ProductLocationPresentSpec()
                }
            }
        }
    }

    inner class StoreSpecBuilder {
        // Locations
        private val cityCodes = SparseIntArray()

        /**
         * cityNames is keyed by city code, and zipNamesByCity maps city code to zip code to zip
         * name.
         */
        private val cityNames = mutableMapOf<Int, String>()
        private val zipNamesByCity = mutableMapOf<Int, MutableMap<Int, String>>()

        init {
            val cityCodes = intArray(R.array.citycode)
            val cityNames = stringArray(R.array.cityname)

            // The cityname array must be at least as long as citycode, or indexing throws.
            for (i in cityCodes.indices) {
                this.cityCodes.put(i, cityCodes[i])
                this.cityNames.put(cityCodes[i], cityNames[i])
            }

            val context = ContextRegistry.getApplicationContext()
            val res = context.resources
            val zipIdsTur = res.obtainTypedArray(R.array.city_zip_code_turnstile)
            val zipNameIdsTur = res.obtainTypedArray(R.array.city_zip_code_name_turnstile)

            try {
                for (cityCode in cityCodes) {
                    // Finds the position of this city code within citycode. That position selects
                    // its entries in the two typed arrays.
                    val index = this.cityCodes.indexOfValue(cityCode)
                    if (index < 0) {
                        continue
                    }

                    // An entry missing at this position falls back to the first city's resource
                    // id.
                    val zipDefaultId = zipIdsTur.getResourceId(0, 0)
                    val zipId = zipIdsTur.getResourceId(index, zipDefaultId)

                    val zipNameDefaultId = zipNameIdsTur.getResourceId(0, 0)
                    val zipNameId = zipNameIdsTur.getResourceId(index, zipNameDefaultId)

                    val zipCodes = res.getStringArray(zipId)
                    val zipNames = res.getStringArray(zipNameId)

                    val zipNamesByCode = mutableMapOf<Int, String>()
                    for (i in zipCodes.indices) {
                        // Each zip code must parse as an integer, or construction fails with
                        // NumberFormatException. The names array must be at least as long as the
                        // codes array.
                        zipNamesByCode[Integer.parseInt(zipCodes[i])] = zipNames[i]
                    }
                    zipNamesByCity.put(cityCode, zipNamesByCode)
                }
            } finally {
                // Both typed arrays are recycled even when parsing throws.
                zipIdsTur.recycle()
                zipNameIdsTur.recycle()
            }
        }

        fun build(product: MNCProduct): ProductLocationPresentSpec {
            // Null code lists count as empty, and only the first city code is used.
            val cityCode = product.cityCode ?: emptyList()
            val zipCode = product.zipCode ?: emptyList()
            return when {
                cityCode.isNotEmpty() -> {
                    val code = Integer.parseInt(cityCode.first())
                    // An unknown city code yields an empty name, but a tag is still produced.
                    var cityName = cityNames[code] ?: ""
                    if (zipCode.isNotEmpty()) {
                        // With two or more zip codes the city name is replaced by the multi-area
                        // string. With one, such as "12_345", the part after the underscore, 345,
                        // is looked up under this city and appended after " · ".
                        if (zipCode.size > 1) {
                            cityName = string(R.string.ymnc_item_location_multi_area)
                        } else {
                            val zipCode = zipCode.first()
                            // The value must contain an underscore, or index 1 throws.
                            val intZipCode = Integer.parseInt(zipCode.split("_")[1])
                            val zipName = zipNamesByCity[code]?.get(intZipCode) ?: ""
                            cityName += " · $zipName"
                        }
                    }
                    ProductLocationPresentSpec(
                        TagSpec(
                            1,
                            -1,
                            cityName,
                            filledColor = color(R.color.ymnc_srp_tag_location_bg_color)
                        )
                    )
                }
                else -> {
                    ProductLocationPresentSpec()
                }
            }
        }
    }

    inner class SasSpecBuilder {
        /**
         * This is a separate lazy StoreSpecBuilder, so it loads its own copy of the resource
         * tables.
         */
        private val storeSpecBuilder by lazy { StoreSpecBuilder() }

        fun build(product: MNCProduct): ProductLocationPresentSpec {
            // Shopping products get no tag and Sas products use the Store lookup. Any other
            // product throws.
            if (product.isShopping()) {
                return ProductLocationPresentSpec()
            } else if (product.isSas()) {
                return storeSpecBuilder.build(product)
            } else {
                throw IllegalStateException("Unsupported property ${product.property}")
            }
        }
    }
}
