/*
 * Draws a ProductTagListPresentSpec into a FlexboxLayout and makes new views on every call. The
 * custom image goes first, then the custom Tag, then one Tag per basic spec, each styled by
 * ProductTagPresenter.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.widget.ImageView
import com.google.android.flexbox.FlexboxLayout
import com.yahoo.mobile.client.android.libs.mango.Tag

internal class ProductTagListPresenter(private val spec: ProductTagListPresentSpec) {

    fun bindTo(flexbox: FlexboxLayout) {
        // Clearing first makes a rebind of a reused flexbox replace the earlier product's tags
        // instead of adding to them.
        flexbox.removeAllViews()

        // Bind custom tag drawable
        spec.customTagDrawable?.let {
            val imageView = ImageView(flexbox.context)
            imageView.setImageDrawable(it)
            flexbox.addView(imageView)
        }

        // Bind custom tag spec
        spec.customTagSpec?.let {
            val tagView = Tag(flexbox.context)
            tagView.setSpec(it)
            flexbox.addView(tagView)
        }

        // Bind basic tag
        spec.tagSpecList.forEach { tagSpec ->
            val tagView = Tag(flexbox.context)
            val tagPresenter = ProductTagPresenter(tagSpec)
            tagPresenter.bindTo(tagView)
            flexbox.addView(tagView)
        }
    }
}
