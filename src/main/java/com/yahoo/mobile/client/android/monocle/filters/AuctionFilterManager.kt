/*
 * Filter manager for auctions, built from the auction dialog initializer and presenter.
 */
package com.yahoo.mobile.client.android.monocle.filters

class AuctionFilterManager : FilterManager(AuctionDialogInitializer, AuctionDialogPresenter)
