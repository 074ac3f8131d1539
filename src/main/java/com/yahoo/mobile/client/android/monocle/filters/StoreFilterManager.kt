/*
 * Ties store filtering to StoreDialogInitializer and a new DefaultFilterDialogPresenter.
 */
package com.yahoo.mobile.client.android.monocle.filters

internal class StoreFilterManager :
    FilterManager(StoreDialogInitializer, DefaultFilterDialogPresenter())
