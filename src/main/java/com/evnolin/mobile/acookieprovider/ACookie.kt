package com.evnolin.mobile.acookieprovider

import android.util.Base64
import com.evnolin.mobile.acookieprovider.annotation.OpenForTesting
import java.security.SecureRandom
import kotlin.experimental.or

@OpenForTesting
class ACookie {
    companion object {
        /**
         * One SecureRandom is shared by every instance and supplies each tempId.
         */
        private val secureRandom = SecureRandom()
    }

    internal val version: Int = 0
    internal var flags: Byte = 0x0
    /**
     * Whole seconds, truncated. For example, 12,345 ms becomes 12.
     */
    internal val creationTime: Long
    internal val tempId: ByteArray

    init {
        flags = flags or 0x02 // Set bit 1 (0x02)

        // isSecure always returns false, so flags always ends as 0x02 | 0x10 = 0x12.
        if (!isSecure()) {
            flags = flags or 0x10 // Set bit 4 (0x10) to indicate Insecure
        }

        // Set the creationTime to current time since epoch in seconds
        creationTime = System.currentTimeMillis() / 1000

        // Generate random 16 byte tempId
        tempId = ByteArray(16)
        secureRandom.nextBytes(tempId)
    }

    // Currently, we do not set the secure flag.
    private fun isSecure() : Boolean {
        return false
    }

    /**
     * Serializes this cookie as a "d=" value in URL-safe, unpadded Base64.
     */
    internal fun serialize(): String {
        // The output is "d=" plus Base64 using '-' and '_', with no '=' padding or line breaks.
        return "d=" + Base64.encodeToString(ACookieSerializer.serialize(this), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }
}
