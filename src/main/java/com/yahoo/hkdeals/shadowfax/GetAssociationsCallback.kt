/*
 * Adapts the association-lookup callback interface to two lambdas, handing each success list or
 * error straight to the matching function without keeping state.
 */
package com.yahoo.hkdeals.shadowfax

import com.quatador.mobile.shadowfax.Association
import com.quatador.mobile.shadowfax.IRequestCallback

/**
 * Forwards the result of an association lookup to the given callbacks.
 */
class GetAssociationsCallback internal constructor(
    private val onSuccessCallback: (List<Association>) -> Unit,
    private val onErrorCallback: (Int, String?) -> Unit
) : IRequestCallback.GetAssociationCallback {
    /**
     * The code and the possibly null message pass through unchanged.
     */
    override fun onError(requestErrorCode: Int, errorMsg: String?) {
        onErrorCallback(requestErrorCode, errorMsg)
    }

    override fun onSuccess(result: List<Association>) {
        onSuccessCallback(result)
    }
}
