/*
 * Extension predicates classify a seller by property and store tags to decide badge display, and
 * format its rating.
 */
package com.yahoo.mobile.client.android.monocle.model

import com.yahoo.mobile.client.android.monocle.criteria.MNCProperty

fun MNCSeller.isBrandFlagship() = property == MNCProperty.Sas && storeTags.contains("brandFlagship")

fun MNCSeller.isYahooBestStore() = property == MNCProperty.Sas && storeTags.contains("yahooBestStore")

fun MNCSeller.shouldShowBadge() = property == MNCProperty.Shopping || isBrandFlagship()

/**
 * Formats to one decimal in the default locale, so 4.26 gives 4.3, or 4,3 where commas separate
 * decimals.
 */
fun MNCSeller.getDisplayRatingAvg() = String.format("%.1f", ratingAvg)
