package com.yahoo.mobile.client.android.monocle.filters

/**
 * This is the default dialog initializer configuration for Yahoo.
 */
internal object YahooDialogInitializer : DefaultFilterDialogInitializer()
