/*
 * Handles a web view's phone-registration requests on the native side. On the first request it
 * launches the phone-number hint picker and answers with a waiting response. The activity result
 * then stores the picked number in phoneNumber and asks the listener to reload the web view, and a
 * repeat request returns that number. SMS code retrieval is a separate path: start listening, wait
 * for the code, return its status as JSON, and stop listening once done.
 */
package com.quatador.mobile.platform.phoenix.core

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.os.Parcelable
import android.text.TextUtils
import android.webkit.WebResourceResponse
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.credentials.Credential

@OpenForTesting
internal open class PhoneAccountProvider(activity: FragmentActivity, private val listener: OnCompleteListener) : BaseAccountProvider("PhoneReg", "PhoneAccountProvider") {
    private val credentialHelper: PhoneHintProvider = PhoneHintProvider(activity)
    private val smsRetriever: SmsRetrieverManager = SmsRetrieverManager()
    lateinit var phoneNumber: String

    interface OnCompleteListener {
        fun onReloadWebView()
    }

    companion object {
        val REQUEST_CODE_PHONE_NUMBER = 2777
    }

    // Handle phone number return activity
    fun handlePhoneNumberActivityResult(data: Intent) {
        // throw away the previous result
        phoneNumber = ""

        // Get and use the retrieved phone number
        if (data.getParcelableExtra<Parcelable>(Credential.EXTRA_KEY) != null &&
                data.getParcelableExtra<Parcelable>(Credential.EXTRA_KEY) is Credential) {
            // phoneNumber is set to the credential id only when the extra exists and is a
            // Credential. Otherwise it stays empty, and the next request logs that as a picker
            // failure.
            val credential: Credential =
                    data.getParcelableExtra(Credential.EXTRA_KEY)!!
            phoneNumber = credential.id
        }

        listener.onReloadWebView()
    }

    fun handlePhoneNumberRequest(activity: FragmentActivity, firstTime: Boolean): WebResourceResponse? {
        if (firstTime) {
            try {
                credentialHelper.launchHintPicker()
                PhoenixAnalytics.getInstance().logEvent("phnx_quick_reg_phone_flow_start", null)
                return getXHRJsonResponseWhenWaiting()
            } catch (e: IntentSender.SendIntentException) {
                PhoenixAnalytics.getInstance().logEvent("phnx_quick_reg_phone_flow_failure", null)
                return getXHRJsonResponseWhenRequestFailed()
            }
        } else {
            // A later call returns null until an activity result has initialized phoneNumber. An
            // empty number still produces a response, logged as a picker failure.
            if (::phoneNumber.isInitialized) {
                if (!TextUtils.isEmpty(phoneNumber)) {
                    PhoenixAnalytics.getInstance().logEvent("phnx_quick_reg_phone_flow_picker_success", null)
                } else {
                    PhoenixAnalytics.getInstance().logEvent("phnx_quick_reg_phone_flow_picker_failure", null)
                }
                return PhoneHintProvider.createResponse(phoneNumber)
            }
        }
        return null
    }

    fun handleRetrievingSms(activity: Activity): WebResourceResponse {
        smsRetriever.startListening(activity)
        smsRetriever.waitForCode()
        // The response is built from the retriever's status type and value, read after waitForCode
        // returns.
        return getXHRJsonResponse(smsRetriever.buildJson(smsRetriever.status.type, smsRetriever.status.value))
    }

    fun stopListeningSms(activity: Activity) {
        smsRetriever.stopListening(activity)
    }

}
