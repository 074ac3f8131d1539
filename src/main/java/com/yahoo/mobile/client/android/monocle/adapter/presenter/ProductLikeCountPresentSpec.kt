package com.yahoo.mobile.client.android.monocle.adapter.presenter

/**
 * Like count display spec
 */
data class ProductLikeCountPresentSpec(val likeCount: Int? = null)
