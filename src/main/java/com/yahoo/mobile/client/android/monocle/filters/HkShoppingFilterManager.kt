package com.yahoo.mobile.client.android.monocle.filters

/**
 * [FilterManager] implementation that use HK shopping configuration
 */
class HkShoppingFilterManager : FilterManager(HkShoppingDialogInitializer, HkShoppingDialogPresenter)
