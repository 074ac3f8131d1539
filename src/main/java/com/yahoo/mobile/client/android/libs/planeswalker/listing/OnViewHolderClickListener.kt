/*
 * A fun interface, so a Kotlin lambda can serve as the listener.
 */
package com.yahoo.mobile.client.android.libs.planeswalker.listing

fun interface OnViewHolderClickListener {
    fun onClicked(event: ViewHolderEvent)
}
