package com.quatador.mobile.platform.phoenix.core

import android.content.Context
import android.util.Base64
import com.quatador.mobile.network.core.Network
import com.quatador.mobile.platform.phoenix.attestation.R
import kotlin.jvm.JvmStatic

/**
 * Kotlin class for device attestation state management.
 */
object DeviceAttestation {

    private var deviceID: String? = null

    /**
     * @hide
     *
     * Method to get the device ID
     *
     * @param context application context
     * @return returns Base64 encoded device Id
     */
    @JvmStatic
    fun getDeviceIdInBase64(context: Context): String {
        // Generated on the first call from the application context, then reused for the rest of
        // the process.
        if (deviceID == null) {
            val deviceIdentifierToken = DeviceIdentifier().buildToken(context.applicationContext)
            deviceID = Base64.encodeToString(deviceIdentifierToken.toByteArray(), Base64.NO_WRAP)
        }
        return deviceID!!
    }

    /**
     * Method to invoke device attestation
     *
     * @param context application context
     * @param deviceAttestationResponse device attestation interface
     */
    @JvmStatic operator fun invoke(context: Context, deviceAttestationResponse: DeviceAttestationResponse?) {
        // The strict API key check runs only when the app is debuggable and the resource flag is
        // also set.
        if (PhoenixUtils.AppDebugUtils.isDebuggable(context) && context.resources.getBoolean(R.bool.use_phoenix_integration_exception)) {
            //do strict checks if host app is on debug mode and use_phoenix_integration_exception flag turned on
            PhoenixPreconditions.assertAttestationAPIKeyIncluded(context)
        }

        // When offline, the callback gets -971 immediately and no task is started.
        if (!Network.isNetworkAvailable(context)) {
            deviceAttestationResponse?.onError(-971)
            return
        }

        val attestDeviceTask = AttestDeviceTask(deviceAttestationResponse, getDeviceIdInBase64(context))
        // The context becomes params[0], which doInBackground casts back to Context.
        attestDeviceTask.execute(context)
    }
}
