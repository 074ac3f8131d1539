/*
 * Wraps an optional nextOffset string, which is null when absent.
 */
package com.yahoo.mobile.client.android.mbox.model

import androidx.annotation.Keep

@Keep
data class MboxPagination(val nextOffset: String? = null)
