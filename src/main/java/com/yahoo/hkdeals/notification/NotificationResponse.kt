package com.yahoo.hkdeals.notification

/**
 * Represents the response to a [NotificationRequest].
 */
class NotificationResponse(val request: NotificationRequest, val code: Int) {
    /**
     * Only codes in 200..299 count as successful, so 200 succeeds while 307 and 499 do not.
     */
    companion object {
        /**
         * The success code. Represents that the new Notification has been created and displayed.
         */
        const val RESPONSE_CODE_SUCCESS = 200

        /**
         * Unrecognized Message, i.e. not a deal notification.
         */
        const val RESPONSE_CODE_UNRECOGNIZED_MESSAGE = 307

        /**
         * The notification cannot be show because it is disabled in system settings.
         */
        const val RESPONSE_CODE_NOTIFICATION_CHANNEL_DISABLED = 499

        /**
         * The notification cannot be show because it is disabled from within the app.
         */
        const val RESPONSE_CODE_NOTIFICATION_DISABLED_BY_USER = 499
    }

    /**
     * Tells whether the request has been met by a 2xx code or not.
     */
    val isSuccessful: Boolean
        get() = code in 200..299

    open class Builder {
        internal var request: NotificationRequest? = null
        internal var code = -1

        /**
         * Copies request and code so a caller can replace either one and build a new response.
         */
        constructor(response: NotificationResponse) {
            request = response.request
            code = response.code
        }

        open fun request(request: NotificationRequest): Builder {
            this.request = request
            return this
        }

        open fun code(code: Int): Builder {
            this.code = code
            return this
        }

        open fun build(): NotificationResponse {
            return NotificationResponse(
                    checkNotNull(request) { "request == null" },
                    code
            )
        }
    }
}
