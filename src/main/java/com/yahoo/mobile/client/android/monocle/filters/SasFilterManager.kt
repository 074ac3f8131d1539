package com.yahoo.mobile.client.android.monocle.filters

/**
 * [FilterManager] implementation that use SAS configuration
 */
class SasFilterManager : FilterManager(SasDialogInitializer, SasDialogPresenter)
