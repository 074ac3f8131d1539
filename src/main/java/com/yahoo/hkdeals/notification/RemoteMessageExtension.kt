package com.yahoo.hkdeals.notification

import com.google.firebase.messaging.RemoteMessage

/**
 * Convenience extension to check if the current [RemoteMessage] has [rmeta] in the data
 * payload.
 */
private fun RemoteMessage.hasRmetaKey(): Boolean = data?.containsKey("rmeta") ?: false

/**
 * Extension to convert the current [RemoteMessage] to a [RemoteMessageSourceType].
 */
val RemoteMessage.sourceType: RemoteMessageSourceType
    get() {
        // Only the presence of the rmeta key decides the type, and its value is not read. A null
        // data map gives Unknown.
        return if (hasRmetaKey()) {
            RemoteMessageSourceType.Rivendell(this)
        } else {
            RemoteMessageSourceType.Unknown(this)
        }
    }
