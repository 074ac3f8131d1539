package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.libs.mango.Tag
import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry

internal class ProductTagPresenter(val tagSpec: TagSpec) {

    fun bindTo(tagView: Tag) {
        // Each bind starts a fresh builder. A null filledColor or drawableId leaves the builder's
        // own default in place.
        val tagSpecBuilder = Tag.SpecBuilder(ContextRegistry.getApplicationContext())

        tagSpecBuilder.style = tagSpec.style
        tagSpec.filledColor?.let {
            tagSpecBuilder.filledColor = it
        }
        tagSpec.drawableId?.let {
            tagSpecBuilder.tagDrawableId = it
        }
        tagSpecBuilder.textColor = tagSpec.textColor
        tagSpecBuilder.text = tagSpec.text

        tagView.spec = tagSpecBuilder.build()
    }
}
