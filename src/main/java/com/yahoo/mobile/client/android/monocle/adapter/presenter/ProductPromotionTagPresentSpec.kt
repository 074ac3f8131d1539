/*
 * Holds the promotion tag to show, if any. A null tagSpec means the tag view is hidden.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

data class ProductPromotionTagPresentSpec(val tagSpec: TagSpec? = null)
