/*
 * Orders attribute values such as sizes, ages or pack counts by a numeric weight. getWeight tries
 * a fixed list of weighter functions in order, and the first one returning a positive number sets
 * the value's level at 1000 per position, then adds that number and a tiny range offset. sorted
 * sorts values ascending by that weight, and isSupported tells which attribute names this ordering
 * is meant for.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

import androidx.annotation.VisibleForTesting

class UtherAttributeValueSorter {

    private val exactlyMatchedAttrs = setOf(
        "適用範圍",
        "大小(mm)",
        "適用坪數",
        "包數(包)",
        "包裝入數",
        "功率W",
        "適穿年齡"
    )

    private val partialMatchedAttrs = setOf(
        "尺寸"
    )

    /**
     * Rank is list position plus one, so earlier sizes sort first; an unlisted value scores 0 and
     * falls through to the next weighter.
     */
    private val clothingWeights = listOf(
        "XXS", "XS", "S", "M", "L", "XL", "XXL", "XXXL", "2L", "3L", "4L", "5L",
        "2XL", "3XL", "4XL", "5XL", "6XL", "6XL以上", "7XL", "8XL",
        "Free", "Free Size", "Free size", "Free SIZE"
    )

    private val cardWeights = listOf(
        "mini sim", "micro sim", "nano sim"
    )

    private val rangeSeparators = setOf("~", "-")

    /**
     * Shifts a value by 0.001 so an open-ended value with the first marker sorts just before, and
     * one with the second just after, an otherwise equal value.
     */
    private fun getRangeOffset(value: String): Float {
        return when {
            value.contains("以下") -> -WEIGHT_LEVEL_MICRO
            value.contains("以上") -> WEIGHT_LEVEL_MICRO
            else -> 0F
        }
    }

    private fun weightOfAge(): (String) -> Float = { it ->
        if (it.contains("月")) {
            it.getValueBefore("個")
                .takeIf { it > 0 }
                ?.let { it / 10F } ?: 0F
        } else if (it.contains("歲")) {
            if (it.contains("~")) {
                it.getValueBefore("~")
            } else {
                it.getValueBefore("歲")
            }
        } else {
            0F
        }
    }

    private fun weightOfCard(): (String) -> Float = { it ->
        cardWeights.indexOf(it) + 1F
    }

    private fun weightOfClothing(): (String) -> Float = { it ->
        clothingWeights.indexOf(it) + 1F
    }

    private fun weightOfOthers(): (String) -> Float = { it ->
        if (it.contains("其他")) WEIGHT_LEVEL_LAST else 0F
    }

    private fun weightOfSet(): (String) -> Float = { it ->
        if (it.contains("入")) {
            if (it.contains("單")) 1F else it.substringBefore("-").getValueBefore("入")
        } else {
            0F
        }
    }

    /**
     * The first weighter giving a positive value decides the level; unmatched values go last.
     */
    @VisibleForTesting
    fun getWeight(s: String): Float {
        val weighters = listOf(
            weightOfClothing(),
            weightOfCard(),
            weightOfPrefixUnit("US"),
            weightOfPrefixUnit("EU"),
            weightOfPrefixUnit("UK"),
            weightOfUnit("cm"),
            weightOfUnit("吋"),
            weightOfUnit("mm"),
            weightOfUnit("坪"),
            weightOfUnit("腰"),
            weightOfAge(),
            weightOfUnit("包"),
            weightOfSet(),
            weightOfUnit("W"),
            weightOfOthers()
        )
        // Example: "M" first scores at clothing, index 3 plus 1, giving 1000 + 4 = 1004; "30cm"
        // first scores at position 6, giving 6000 + 30 = 6030.
        weighters.forEachIndexed { index, weighter ->
            val base = (index + 1) * WEIGHT_LEVEL_1
            weighter(s).takeIf { it > 0 }?.let {
                    val offset = getRangeOffset(s)
                    return base + it + offset
            }
        }
        // Unmatched values get 16000, still below any value matched by weightOfOthers (15000 +
        // 999999).
        return (weighters.size + 1) * WEIGHT_LEVEL_1
    }

    fun isSupported(attributeName: String): Boolean {
        return if (exactlyMatchedAttrs.contains(attributeName)) {
            true
        } else {
            partialMatchedAttrs.any { attributeName.contains(it) }
        }
    }

    fun sorted(items: List<String>): List<String> {
        // sortedBy is stable, so values of equal weight keep their input order.
        return items.map { Pair(getWeight(it), it) }
            .sortedBy { it.first }
            .map { it.second }
    }

    @VisibleForTesting
    /**
     * Weight from the number before the given unit (the first one of a range); 0 when the unit is absent.
     */
    fun weightOfUnit(unit: String): (String) -> Float = ole@ { s ->
        if (!s.contains(unit)) {
            return@ole 0F
        }

        // The first separator in set order wins, so ~ is checked before -; for 10-20cm the first
        // part 10 has no unit and is parsed directly.
        val separator: String? = rangeSeparators.find { s.contains(it) }
        if (separator != null) {
            val firstValue = s.substringBefore(separator)
            return@ole if (firstValue.contains(unit)) {
                firstValue.getValueBefore(unit)
            } else {
                firstValue.toFloatOrNull() ?: 0F
            }
        }
        return@ole s.getValueBefore(unit)
    }

    @VisibleForTesting
    fun weightOfPrefixUnit(unit: String): (String) -> Float = ole@ { s ->
        return@ole  s.getValueAfter(unit)
    }


    companion object {
        const val WEIGHT_LEVEL_MICRO = 0.001F
        const val WEIGHT_LEVEL_1 = 1000F
        const val WEIGHT_LEVEL_LAST = 999999F
    }
}

/**
 * substringBefore yields the whole string when the anchor is missing; non-numeric text gives 0.
 */
@VisibleForTesting
fun String.getValueBefore(anchor: String): Float = substringBefore(anchor).toFloatOrNull() ?: 0F

@VisibleForTesting
fun String.getValueAfter(anchor: String): Float = substringAfter(anchor).toFloatOrNull() ?: 0F
