/*
 * Hosts a web registration flow and intercepts its page requests. Requests to two login-domain
 * paths are answered natively. A request to the account path creates a GoogleAccountProvider,
 * stores the page's acrumb, launches sign-in with code 4778 and returns the provider's waiting
 * response. The result arrives through onActivityResult. The provider's listener then reloads the
 * current page URL with the token parameters and acrumb appended, or with gpstError=fail. A
 * request to the phone path reuses one PhoneAccountProvider. Every other URL falls through to the
 * base handling. getAdditionalHeaders supplies the device id and device secret headers, and these
 * are reused on phone reloads.
 */
package com.quatador.mobile.platform.phoenix.core

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.WebResourceResponse

/**
 * Presents the quick registration web flow.
 */
@OpenForTesting
internal open class QuickRegisterAccountActivity : AuthWebViewActivity() {

  private lateinit var googleAccountProvider: GoogleAccountProvider
  private lateinit var phoneAccountProvider: PhoneAccountProvider
  /**
   * Captured from the intercepted request URL and echoed back on the reload after a token arrives.
   * While it is null, appendQueryParameters leaves it out.
   */
  private var acrumb: String? = null
  /**
   * True until the first phone request is handled, then false for the rest of the activity's life.
   */
  private var isFirstPhoneRequest = true

  override fun getAdditionalHeaders(): Map<String, String> {
    val out = HashMap<String, String>()
    val authManager = AuthManager.getInstance(this) as AuthManager
    val firstPartyId = PhoenixUtils.encodeBase64(DeviceIdentifier().buildToken(applicationContext))
    out["sdk-device-id"] = firstPartyId
    // add the device secret
    val deviceSecret = authManager.deviceSecret
    out["sdk-device-secret"] = deviceSecret
    return out
  }

  override fun getScreenName(): String = "gpst_reg_webview"

  open fun createGoogleAccountProvider(): GoogleAccountProvider {
    return GoogleAccountProvider(
      object : GoogleAccountProvider.OnTokenReceivedListener {
        override fun onTokenReceived(result: AccountTokenResult) {
          // Rebuilds from the current page URL, keeping its query and appending the token
          // parameters. Null or empty values are dropped.
          val uriBuilder = Uri.parse(webView.url).buildUpon()
          uriBuilder.appendQueryParameters(result.queryParams)
          uriBuilder.appendQueryParameters(mutableMapOf("acrumb" to acrumb))
          webView.loadUrl(uriBuilder.toString(), result.customHeaders)
        }

        override fun onFailure() {
          val uriBuilder = Uri.parse(webView.url).buildUpon()
          uriBuilder.appendQueryParameters(mutableMapOf("gpstError" to "fail"))
          webView.loadUrl(uriBuilder.toString())
        }
      }
    )
  }

  open fun createPhoneAccountProvider(): PhoneAccountProvider {
    return PhoneAccountProvider(
      this,
      object : PhoneAccountProvider.OnCompleteListener {
        override fun onReloadWebView() {
          val lastUrl = webView.url
          // With no URL to reload there is nothing to return to, so the activity finishes.
          if (!TextUtils.isEmpty(lastUrl)) {
            webView.loadUrl(lastUrl!!, getAdditionalHeaders())
          } else {
            finish()
          }
        }
      }
    )
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // 4778 matches the request code used when sign-in is launched. Results without data are
    // ignored but still passed to super.
    if (requestCode == 4778 && data != null) {
      googleAccountProvider.handleGoogleSignActivityResult(this, data)
    } else if (requestCode == 2777 && data != null) {
      phoneAccountProvider.handlePhoneNumberActivityResult(data)
    }
    super.onActivityResult(requestCode, resultCode, data)
  }

  override fun onBackPressed() {
    finish()
  }

  /**
   * Delegates unmatched URLs to the base class and can be overridden separately from the routing
   * below.
   */
  open fun onOtherWebResourceRequest(url: String): WebResourceResponse? {
    return super.onWebResourceRequest(url)
  }

  override fun onWebResourceRequest(url: String?): WebResourceResponse? {
    // A null or blank URL is not intercepted.
    if (url == null || url.isBlank()) {
      return null
    }

    val loginDomain = AuthConfig.buildLoginDomain(this)
    return when {
      url.startsWith("https://$loginDomain$PATH_PHOENIX_GPST") -> {
        // A fresh provider each time, so the activity result is handled by the latest one.
        googleAccountProvider = createGoogleAccountProvider()
        acrumb = Uri.parse(url).getQueryParameter("acrumb")
        val googleAccountIntent = googleAccountProvider.getGoogleSignInIntent(this)
        startActivityForResult(googleAccountIntent, 4778)
        googleAccountProvider.getXHRJsonResponseWhenWaiting()
      }
      url.startsWith("https://$loginDomain$PATH_PHOENIX_V1_GETPHONENUMBER") -> {
        // Created once and reused for every later phone request.
        if (!this::phoneAccountProvider.isInitialized) {
          phoneAccountProvider = createPhoneAccountProvider()
        }
        PhoenixAnalytics.getInstance().logEvent("phnx_quick_reg_phone_flow_start", null)
        // The also block runs after the call, so the first request sees true and every later one
        // sees false.
        phoneAccountProvider.handlePhoneNumberRequest(this, isFirstPhoneRequest).also { isFirstPhoneRequest = false }
      }
      else -> {
        onOtherWebResourceRequest(url)
      }
    }
  }

  companion object {
    private var phoneNumberPath = "/phoenix/v1/getphonenumber"

    internal val PATH_PHOENIX_V1_GETPHONENUMBER: String
      get() = phoneNumberPath
    const val PATH_PHOENIX_GPST: String = "/phoenix/getgoogleaccount"
  }
}
