/*
 * Wraps one mutable, nullable string that defaults to null.
 */
package com.yahoo.mobile.client.android.monocle.model.uther

data class UtherCommonItem(var item: String? = null)
