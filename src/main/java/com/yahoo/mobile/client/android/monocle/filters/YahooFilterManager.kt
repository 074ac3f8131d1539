/*
 * Ties Yahoo filtering to YahooDialogInitializer and a new DefaultFilterDialogPresenter.
 */
package com.yahoo.mobile.client.android.monocle.filters

internal class YahooFilterManager :
    FilterManager(YahooDialogInitializer, DefaultFilterDialogPresenter())
