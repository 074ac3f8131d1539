package com.yahoo.hkdeals.mbox

// Mbox space id
object MboxConstants {
    /**
     * Declared Long to match the spaceId: Long parameter of MboxTrackingDelegate.
     */
    const val MBOX_SPACE_ID = 954010264L
}
