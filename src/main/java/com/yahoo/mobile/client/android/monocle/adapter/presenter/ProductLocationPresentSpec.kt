package com.yahoo.mobile.client.android.monocle.adapter.presenter

/**
 * Location display spec
 */
data class ProductLocationPresentSpec(val tagSpec: TagSpec? = null)
