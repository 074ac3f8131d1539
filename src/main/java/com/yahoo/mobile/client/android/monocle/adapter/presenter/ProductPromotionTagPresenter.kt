/*
 * Shows or hides a Tag view according to a ProductPromotionTagPresentSpec. When a tag is present,
 * ProductTagPresenter applies its content before the view is made visible.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.view.View
import com.yahoo.mobile.client.android.libs.mango.Tag

class ProductPromotionTagPresenter constructor(private val spec: ProductPromotionTagPresentSpec) {
    fun bindTo(tag: Tag) {
        tag.visibility = if (spec.tagSpec != null) {
            ProductTagPresenter(spec.tagSpec).bindTo(tag)
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
