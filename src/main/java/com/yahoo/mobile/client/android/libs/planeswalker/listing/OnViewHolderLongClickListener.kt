package com.yahoo.mobile.client.android.libs.planeswalker.listing

fun interface OnViewHolderLongClickListener {
    /**
     * Returns true when the long click is consumed.
     */
    fun onLongClicked(event: ViewHolderEvent): Boolean
}
