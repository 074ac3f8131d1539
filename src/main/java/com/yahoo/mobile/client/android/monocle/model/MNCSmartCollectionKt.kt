/*
 * Turns theme results into a lookup keyed by tag type and tag, and turns a smart collection plus a
 * clicked card into page data and comma-joined tracking strings. createPageData maps the clicked
 * view id to a card index and moves that card's theme to the front before joining.
 */
package com.yahoo.mobile.client.android.monocle.model

import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import java.util.LinkedList

fun MNCSmartCollectionThemeResult.convertThemeConfig(): MNCSmartCollectionThemeConfig? {
    // A null data gives a null config; otherwise the theme lists under every map entry are
    // flattened into one list.
    return data?.let { data ->
        data.entries
                .flatMap { it.value }
                .let { list: List<MNCSmartCollectionTheme> ->
                    val themeConfig = mutableMapOf<String, MutableList<MNCSmartCollectionTheme>>()
                    // Themes with a null or blank tagType are skipped; tagType "color" with tags
                    // "red,blue" files the theme under both color_red and color_blue.
                    list.forEach { theme: MNCSmartCollectionTheme ->
                        theme.tagType?.let { tagType ->
                            if (tagType.isNotBlank()) {
                                // Tags are not trimmed, so "red, blue" yields key color_ blue; a
                                // null tags value adds nothing.
                                theme.tags?.split(",")?.forEach { tag ->
                                    "${tagType}_$tag".let { key ->
                                        themeConfig.getOrPut(key) { mutableListOf() }.add(theme)
                                    }
                                }
                            }
                        }
                    }
                    themeConfig
                }
                .let { MNCSmartCollectionThemeConfig(it) }
    }
}

fun MNCSmartCollection.createPageData(clickedViewId: Int, conditionData: MNCSearchConditionData): MNCSmartCollectionPageData {
    // indexOf returns -1 for an id outside the four cards; -1 and 0 keep the order. Clicking card
    // 3 (index 2) turns A,B,C,D into C,A,B,D.
    val clickedPosition = listOf(R.id.ymnc_srp_smart_collection_card_1, R.id.ymnc_srp_smart_collection_card_2, R.id.ymnc_srp_smart_collection_card_3, R.id.ymnc_srp_smart_collection_card_4).indexOf(clickedViewId)
    // The clicked card's theme is moved to the front of both lists
    val themeKeysList = LinkedList(themeSets.map { it.themeKey })
        .apply { if (clickedPosition > 0) addFirst(removeAt(clickedPosition)) }
    // A null id becomes an empty string so ids stay aligned position by position with the keys.
    val themeIdsList = LinkedList(themeSets.map { it.selectedTheme.id ?: "" })
        .apply { if (clickedPosition > 0) addFirst(removeAt(clickedPosition)) }

    return MNCSmartCollectionPageData(themeKeysList.joinToString(","),
            themeIdsList.joinToString(","),
            conditionData.keyword)
}

fun MNCSmartCollection.getI13nTags(): String {
    return themeSets.joinToString(",") { it.themeKey }
}

/**
 * Unlike createPageData, null ids are dropped here, so positions may not line up with getI13nTags.
 */
fun MNCSmartCollection.getI13nThemeIds(): String {
    return themeSets.mapNotNull { it.selectedTheme.id }.joinToString(",")
}
