/*
 * Sealed base pairing one dialog initializer with one dialog presenter.
 */
package com.yahoo.mobile.client.android.monocle.filters

sealed class FilterManager(
    val dialogInitializer: FilterDialogInitializer,
    val dialogPresenter: FilterDialogPresenter
) {
}
