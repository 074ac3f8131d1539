package com.yahoo.mobile.client.android.monocle.uimodel

import com.yahoo.mobile.client.android.monocle.filters.FilterConfigUtils

@Suppress("unused", "MemberVisibilityCanBePrivate")
fun MNCUiFilterSet.stringFilters(filterType: MNCUiFilter.Type): String {
    val prefix = FilterConfigUtils.getTitle(filterType)
    var stringResult = ""
    when (filterType) {
        MNCUiFilter.Type.Type -> {
            types.forEach {
                stringResult += "$prefix-${it.value},"
            }
        }
        MNCUiFilter.Type.Source -> {
            sources.forEach {
                stringResult += "$prefix-${it.value},"
            }
        }
        MNCUiFilter.Type.Sort -> {
            sorts.forEach {
                stringResult += "$prefix-${it.value},"
            }
        }
        // A single range is written as "prefix-min~max".
        MNCUiFilter.Type.PriceRange -> {
            priceRange?.let {
                stringResult += "$prefix-${it.minPrice}~${it.maxPrice},"
            }
        }
        MNCUiFilter.Type.Biding -> {
            bidingFilters.forEach {
                stringResult += "$prefix-${it.value},"
            }
        }
        MNCUiFilter.Type.Payment -> {
            payments.forEach {
                stringResult += "$prefix-${it.value},"
            }
        }
        MNCUiFilter.Type.ThirdPartyPayment -> {
            thirdPartyPayments.forEach {
                stringResult += "$prefix-${it.value},"
            }
        }
        MNCUiFilter.Type.Shipment -> {
            shipments.forEach {
                stringResult += "$prefix-${it.value},"
            }
        }
        MNCUiFilter.Type.Location -> {
            locations.forEach {
                stringResult += "$prefix-${it.value},"
            }
        }
        MNCUiFilter.Type.SellerRating -> {
            sellerRatings.forEach {
                stringResult += "$prefix-${it.value},"
            }
        }
        // Cluster, attribute and custom values have no prefix in this form.
        MNCUiFilter.Type.Cluster -> {
            cluster?.let {
                stringResult += "${it.value},"
            }
        }
        MNCUiFilter.Type.Attribute -> {
            attributes.forEach {
                stringResult += "${it.value},"
            }
        }
        MNCUiFilter.Type.Custom -> {
            customs.forEach {
                stringResult += "${it.value},"
            }
        }
        else -> {
        }
    }
    // Every entry ends with a comma, so this drops only that trailing one. With no entries there
    // is no comma, and the empty string is returned unchanged.
    return stringResult.substringBeforeLast(',')
}


/**
 * Joins all selected filters in this fixed order into one comma-separated string, using the same
 * "prefix-value" entries as the single-type form.
 */
fun MNCUiFilterSet.stringFilters(): String {
    var stringResult = ""
    val typePrefix = FilterConfigUtils.getTitle(MNCUiFilter.Type.Type)
    types.forEach {
        stringResult += "$typePrefix-${it.value},"
    }
    val sourcesPrefix = FilterConfigUtils.getTitle(MNCUiFilter.Type.Source)
    sources.forEach {
        stringResult += "$sourcesPrefix-${it.value},"
    }
    val sortsPrefix = FilterConfigUtils.getTitle(MNCUiFilter.Type.Sort)
    sorts.forEach {
        stringResult += "$sortsPrefix-${it.value},"
    }
    priceRange?.let {
        stringResult += "${FilterConfigUtils.getTitle(MNCUiFilter.Type.PriceRange)}-${it.minPrice}~${it.maxPrice},"
    }

    val bidingPrefix = FilterConfigUtils.getTitle(MNCUiFilter.Type.Biding)
    bidingFilters.forEach {
        stringResult += "$bidingPrefix-${it.value},"
    }
    val paymentPrefix = FilterConfigUtils.getTitle(MNCUiFilter.Type.Payment)
    payments.forEach {
        stringResult += "$paymentPrefix-${it.value},"
    }

    val thirdPartyPaymentPrefix = FilterConfigUtils.getTitle(MNCUiFilter.Type.ThirdPartyPayment)
    thirdPartyPayments.forEach {
        stringResult += "$thirdPartyPaymentPrefix-${it.value},"
    }

    val shipmentPrefix = FilterConfigUtils.getTitle(MNCUiFilter.Type.Shipment)
    shipments.forEach {
        stringResult += "$shipmentPrefix-${it.value},"
    }
    val locationPrefix = FilterConfigUtils.getTitle(MNCUiFilter.Type.Location)
    locations.forEach {
        stringResult += "$locationPrefix-${it.value},"
    }
    val sellerRatingPrefix = FilterConfigUtils.getTitle(MNCUiFilter.Type.SellerRating)
    sellerRatings.forEach {
        stringResult += "$sellerRatingPrefix-${it.value},"
    }
    // Cluster and attribute values go in without a prefix, but custom values do carry one here.
    cluster?.let {
        stringResult += "${it.value},"
    }

    attributes.forEach {
        stringResult += "${it.value},"
    }

    val customPrefix = FilterConfigUtils.getTitle(MNCUiFilter.Type.Custom)
    customs.forEach {
        stringResult += "$customPrefix-${it.value},"
    }
    return stringResult.substringBeforeLast(',')
}
