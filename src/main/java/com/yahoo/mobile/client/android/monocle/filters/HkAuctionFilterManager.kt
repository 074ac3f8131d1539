/*
 * Binds the HK auction initializer and presenter into the sealed FilterManager.
 */
package com.yahoo.mobile.client.android.monocle.filters

class HkAuctionFilterManager : FilterManager(
    dialogInitializer = HKAuctionDialogInitializer,
    dialogPresenter = HkAuctionDialogPresenter
)
