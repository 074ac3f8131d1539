/*
 * Turns a TagSpec into a Mango Tag spec, built with the application context from ContextRegistry,
 * and applies it to a Tag view.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.libs.mango.Tag
import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry

internal class ProductTagPresenter(val tagSpec: TagSpec) {

    fun bindTo(tagView: Tag) {
        val tagSpecBuilder = Tag.SpecBuilder(ContextRegistry.getApplicationContext())

        tagSpecBuilder.setStyle(tagSpec.style)
        // Fill colour and drawable are set only when present; when absent, the builder keeps its
        // own defaults.
        tagSpec.filledColor?.let {
            tagSpecBuilder.setFilledColor(it)
        }
        tagSpec.drawableId?.let {
            tagSpecBuilder.setTagDrawableId(it)
        }
        tagSpecBuilder.setTextColor(tagSpec.textColor)
        tagSpecBuilder.setText(tagSpec.text)

        tagView.setSpec(tagSpecBuilder.build())
    }
}
