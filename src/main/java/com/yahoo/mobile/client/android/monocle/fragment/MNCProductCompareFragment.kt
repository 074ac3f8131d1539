package com.yahoo.mobile.client.android.monocle.fragment

/**
 * Check whether the specs in the row are the same.
 *
 * Note that this is postfix of [List]<ProductCompareRowItem>.
 *
 * @return `true` if all posted specs are the same.
 */
fun List<Any>.hasSameSpec() = HashSet<Any?>().run {
    // The set's add is true only on a value's first occurrence, so the filter keeps distinct
    // specs. ["A","A"] gives 1 (true), ["A","B"] gives 2 (false), and an empty row gives 0
    // (false).
    map {
        when (it) {
            is ProductCompareRowItem -> it.itemText
            is ProductCompareRowItemTags -> it.tagPresenters.map { tag -> tag.tagSpec }
            else -> throw IllegalStateException("Unsupported type ${it::class.java.simpleName}")
        }
    }.filter {
        add(it)
    }.size == 1
}
