/*
 * Returns a reference to the search fragment's conditionData property, bound to that fragment.
 */
package com.yahoo.mobile.client.android.monocle.fragment

internal fun conditionDataProperty(target: MNCSearchFragment) = target::conditionData
