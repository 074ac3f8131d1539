/*
 * Holds the app id and the message type names used with the Rivendell server.
 */
package com.yahoo.hkdeals.mbox

/**
 * constants for Rivendell server
 */

object Rivendell {
    const val APP_ID = "publishhistory.hkdeals"

    object Type {
        const val BROADCAST = "broadcast"
        const val TARGET = "target"
        const val DEFAULT = "default"
        const val PERSONAL = "personal"
    }
}
