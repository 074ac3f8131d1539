package com.yahoo.mobile.client.android.libs.planeswalker.listing

/**
 * The backing list of an adapter: adapters delegate their MutableList calls to it.
 */
class DefaultDataSet<T> : ArrayList<T>()
