/*
 * Outcome of an mbox API call: either the parsed response or the thrown error.
 */
package com.yahoo.mobile.client.android.mbox.viewmodel

import com.yahoo.mobile.client.android.mbox.model.MboxApiResponse

sealed class MboxResult {
    class Succeed(val response: MboxApiResponse) : MboxResult()
    class Failed(val error: Throwable) : MboxResult()
}
