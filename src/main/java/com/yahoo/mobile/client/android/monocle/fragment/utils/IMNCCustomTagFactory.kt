/*
 * Declares how a product gets a custom tag, as a Tag.Spec or as a Drawable; either method may
 * return null.
 */
package com.yahoo.mobile.client.android.monocle.fragment.utils

import android.graphics.drawable.Drawable

import com.yahoo.mobile.client.android.libs.mango.Tag
import com.yahoo.mobile.client.android.monocle.model.MNCProduct

interface IMNCCustomTagFactory {

    fun createTagWithSpec(product: MNCProduct): Tag.Spec?

    fun createTagWithImage(product: MNCProduct): Drawable?
}
