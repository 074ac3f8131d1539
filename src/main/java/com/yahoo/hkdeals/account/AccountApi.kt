/*
 * Declares the account operations the app relies on: finding the active account, opening the
 * sign-in, sign-up, management, info and legal screens from a caller's Activity, and turning an
 * account's cookies into one string.
 */
package com.yahoo.hkdeals.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.quatador.mobile.platform.phoenix.core.AccountGDPRStatusCallback
import com.quatador.mobile.platform.phoenix.core.IAccount
import java.io.IOException

interface AccountApi {
    fun getCurrentActiveAccount(): IAccount?
    fun getActiveUserName(): String?
    fun isActiveUserAvailable(): Boolean
    fun getTrapsIntent(context: Context): Intent?
    fun isGDPR(callback: AccountGDPRStatusCallback)

    fun signIn(activity: Activity)
    fun signUp(activity: Activity)
    fun manage(activity: Activity)

    fun openAccountInfoScreen(activity: Activity)
    fun openPrivacyPolicyScreen(activity: Activity)
    fun openTermOfServiceScreen(activity: Activity)

    /**
     * Callers must handle an IOException from this call.
     */
    @Throws(IOException::class)
    fun getCookies(account: IAccount): String
}
