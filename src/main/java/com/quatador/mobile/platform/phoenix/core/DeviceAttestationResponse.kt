package com.quatador.mobile.platform.phoenix.core

/**
 * Callback for the device attestation flow: onError receives -970 to -974.
 */
interface DeviceAttestationResponse {
    fun onSuccess()

    fun onError(errorCode: Int)
}
