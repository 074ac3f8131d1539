/*
 * Describes one message; only status is var, so it can change after construction.
 */
package com.yahoo.mobile.client.android.mbox.model

import androidx.annotation.Keep

@Keep
data class MboxMessage(
    val id: String? = null,
    val data: MboxMessageData? = null,
    val createdAt: Long? = null,
    val appId: String? = null,
    val category: String? = null,
    var status: String? = null
) {

    /**
     * True only when appId, category and the nested title and description are all non-null; a null
     * data fails.
     */
    fun isValid(): Boolean {
        return appId != null &&
            category != null &&
            data?.title != null &&
            data.description != null
    }
}
