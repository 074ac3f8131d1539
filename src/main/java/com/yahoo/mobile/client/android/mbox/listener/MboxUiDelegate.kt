package com.yahoo.mobile.client.android.mbox.listener

import android.graphics.drawable.Drawable

/**
 * Interface definition for a callback to be invoked when SDK wishes to style Mbox views in a consistent way with the host application.
 */
interface MboxUiDelegate {

    /**
     * Called when the SDK wishes to know a drawable resource for the tab background.
     *
     * @return the drawable resource for the tab background.
     */
    fun getTabBackGroundDrawable(): Drawable
}
