/*
 * Maps each app property to its tracking space ids per screen type, and to a short code for
 * suggestion queries. getDefaultSpaceIdMap builds a fresh HashMap on every call, so a caller may
 * change its copy without affecting later calls. getSuggestionQueryPropertyParams returns a fixed
 * string. The @file:JvmName annotation sets the Java class name through which Java code reaches
 * these extension functions.
 */
@file:JvmName("MNCAppPropertyKt")

package com.yahoo.mobile.client.android.monocle

import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId

/**
 * Properties support different screens, so each map holds only its own keys: Yahoo has six entries
 * while Sas has fourteen, and a get on a missing key, such as BoothSearchListing for Sas, returns
 * null.
 */
fun MNCAppProperty.getDefaultSpaceIdMap(): HashMap<MNCSpaceId, Long> {
    // The when is used as a value and has no else branch, so a new MNCAppProperty value fails to
    // compile until it gets a map here.
    val initialValueMap = when (this) {
        // Some screen types share one id; for example, SearchListing and HashtagListing both map
        // to 964320379 here.
        MNCAppProperty.Sas -> {
            hashMapOf(
                MNCSpaceId.None to 0L,
                MNCSpaceId.SearchListing to 964320379L,
                MNCSpaceId.SearchNoResult to 964313127L,
                MNCSpaceId.SearchErrorPage to 964320780L,
                MNCSpaceId.CategoryListing to 964313107L,
                MNCSpaceId.HashtagListing to 964320379L,

                MNCSpaceId.BoothCategoryListing to 964322261L,

                MNCSpaceId.SearchMerchantListing to 964322298L,
                MNCSpaceId.SearchMerchantNoResult to 964322299L,
                MNCSpaceId.Similar to 964321688L,

                MNCSpaceId.ProductComparison to 964322391L,
                MNCSpaceId.ImageSearchStart to 964322566L,
                MNCSpaceId.ImageSearchDetect to 964322567L,
                MNCSpaceId.ImageSearchResult to 964322568L
            )
        }

        MNCAppProperty.Auction -> {
            hashMapOf(
                MNCSpaceId.None to 0L,
                MNCSpaceId.SearchListing to 964316508L,
                MNCSpaceId.SearchNoResult to 964316510L,
                MNCSpaceId.SearchErrorPage to 964320779L,
                MNCSpaceId.CategoryListing to 964316498L,
                MNCSpaceId.HashtagListing to 964321006L,

                MNCSpaceId.BoothSearchListing to 964321104L,
                MNCSpaceId.BoothCategoryListing to 964321564L,
                MNCSpaceId.BoothHashtagListing to 964321150L,
                MNCSpaceId.BoothSearchNoResult to 964321105L,
                MNCSpaceId.SearchMerchantListing to 964322055L,
                MNCSpaceId.SearchMerchantNoResult to 964322056L,
                MNCSpaceId.Similar to 964321686L
            )
        }

        // Yahoo has only the six base screen types, and its SearchListing and HashtagListing share
        // 964320760.
        MNCAppProperty.Yahoo -> {
            hashMapOf(
                MNCSpaceId.None to 0L,
                MNCSpaceId.SearchListing to 964320760L,
                MNCSpaceId.SearchNoResult to 964320759L,
                MNCSpaceId.SearchErrorPage to 964320758L,
                MNCSpaceId.CategoryListing to 964320755L,
                MNCSpaceId.HashtagListing to 964320760L
            )
        }

        MNCAppProperty.HkAuction -> {
            hashMapOf(
                MNCSpaceId.None to 0L,
                MNCSpaceId.SearchListing to 1197804824L,
                MNCSpaceId.SearchNoResult to 1197804825L,
                MNCSpaceId.SearchErrorPage to 1197804826L,
                MNCSpaceId.CategoryListing to 1197804822L,
                MNCSpaceId.HashtagListing to 1197804827L,
                MNCSpaceId.BoothSearchListing to 1197804831L,
                MNCSpaceId.BoothSearchNoResult to 1197804832L,
                MNCSpaceId.BoothHashtagListing to 1197804833L,
                MNCSpaceId.BoothCategoryListing to 1197804908L,
                MNCSpaceId.Similar to 1197805442L
            )
        }

        // HkShopping likewise reuses its SearchListing id, 964445561, for HashtagListing.
        MNCAppProperty.HkShopping -> {
            hashMapOf(
                MNCSpaceId.None to 0L,
                MNCSpaceId.SearchListing to 964445561L,
                MNCSpaceId.SearchNoResult to 964445562L,
                MNCSpaceId.SearchErrorPage to 964445563L,
                MNCSpaceId.CategoryListing to 964445227L,
                MNCSpaceId.HashtagListing to 964445561L,
                MNCSpaceId.BoothSearchListing to 964445335L,
                MNCSpaceId.BoothSearchNoResult to 964446333L,
                MNCSpaceId.Similar to 964446689L
            )
        }

        // Unlike the other properties, Store maps None to a nonzero id, and its BoothSearchListing
        // and BoothHashtagListing share 964321112.
        MNCAppProperty.Store -> {
            hashMapOf(
                MNCSpaceId.None to 985591287L,
                MNCSpaceId.SearchListing to 985591289L,
                MNCSpaceId.SearchNoResult to 964320781L,
                MNCSpaceId.SearchErrorPage to 964320782L,
                MNCSpaceId.CategoryListing to 985591294L,
                MNCSpaceId.HashtagListing to 985591289L,
                MNCSpaceId.SearchMerchantListing to 985591290L,
                MNCSpaceId.SearchMerchantNoResult to 964321281L,
                MNCSpaceId.Similar to 964321684L,
                MNCSpaceId.BoothSearchListing to 964321112L,
                MNCSpaceId.BoothCategoryListing to 964321565L,
                MNCSpaceId.BoothHashtagListing to 964321112L,
                MNCSpaceId.BoothSearchNoResult to 964321113L
            )
        }
    }

    return initialValueMap
}

/**
 * Auction, Store and Sas get their own codes, and both Hk properties share "HK". Any other
 * property, which given the six values handled above is only Yahoo, falls to "EC".
 */
fun MNCAppProperty.getSuggestionQueryPropertyParams(): String = when (this) {
    MNCAppProperty.Auction -> "AU"
    MNCAppProperty.Store -> "ST"
    MNCAppProperty.HkShopping, MNCAppProperty.HkAuction -> "HK"
    MNCAppProperty.Sas -> "SAS"
    else -> "EC"
}
