package com.yahoo.hkdeals.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.quatador.mobile.platform.phoenix.core.AccountGDPRStatusCallback
import com.quatador.mobile.platform.phoenix.core.AccountSwitcherActivity
import com.quatador.mobile.platform.phoenix.core.Auth
import com.quatador.mobile.platform.phoenix.core.CurrentAccount
import com.quatador.mobile.platform.phoenix.core.IAccount
import com.quatador.mobile.platform.phoenix.core.IAuthManager
import com.quatador.mobile.platform.phoenix.core.IntentBuilder
import com.quatador.mobile.platform.phoenix.core.LegalInformation

class AccountApiImpl(
    private val context: Context,
    private val accountManager: IAuthManager
) : AccountApi {
    /**
     * Null when no user name is current; otherwise whatever the manager returns for that name.
     */
    override fun getCurrentActiveAccount(): IAccount? {
        return getActiveUserName()?.let { userName ->
            accountManager.getAccount(userName)
        }
    }

    override fun getActiveUserName(): String? {
        return CurrentAccount.get(context)
    }

    /**
     * Checks only that a name is stored, not that the manager still holds that account.
     */
    override fun isActiveUserAvailable(): Boolean {
        return getActiveUserName() != null
    }

    /**
     * The current account may be null here and is passed on as is.
     */
    override fun getTrapsIntent(context: Context): Intent? {
        return accountManager.getTrapIntent(context, getCurrentActiveAccount())
    }

    override fun isGDPR(callback: AccountGDPRStatusCallback) {
        accountManager.isGDPR(getCurrentActiveAccount(), callback)
    }

    override fun signIn(activity: Activity) {
        // When you want your users to be able to sign in!
        val signInIntent = Auth.SignIn().build(activity)
        // The result arrives with REQUEST_CODE_FOR_AUTH, where AccountListener makes the returned
        // username current.
        activity.startActivityForResult(signInIntent, AccountListener.REQUEST_CODE_FOR_AUTH)
    }

    override fun signUp(activity: Activity) {
        // When you want your users to be able to sign up!
        val signUpIntent = Auth.SignUp().build(activity)
        activity.startActivityForResult(signUpIntent, AccountListener.REQUEST_CODE_FOR_AUTH)
    }

    override fun manage(activity: Activity) {
        // When you want your users to be able to manage their accounts
        val manageAccountsIntent = AccountSwitcherActivity.IntentBuilder().build(activity.applicationContext)
        activity.startActivityForResult(manageAccountsIntent, AccountListener.REQUEST_CODE_FOR_MANAGE_ACCOUNTS) // result is handled by AccountListener
    }

    /**
     * Does nothing when no user is current.
     */
    override fun openAccountInfoScreen(activity: Activity) {
        // When you want to let users view their account information!
        getActiveUserName()?.let { activeUser ->
            val accountInfoIntent = IntentBuilder.AccountInfoActivityIntent(activeUser).build(activity)
            activity.startActivity(accountInfoIntent)
        }
    }

    /**
     * This differs from openTermOfServiceScreen only in the value passed to build.
     */
    override fun openPrivacyPolicyScreen(activity: Activity) {
        // When you want to show the privacy statement
        val privacyIntent = LegalInformation.IntentBuilder().build(activity, LegalInformation.LAUNCH_TYPE_PRIVACY_POLICY)
        // Started with a new-task flag and without waiting for a result, unlike the sign-in and
        // account screens.
        privacyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(privacyIntent)
    }

    override fun openTermOfServiceScreen(activity: Activity) {
        // When you want to show the terms of service
        val tosIntent = LegalInformation.IntentBuilder().build(activity, LegalInformation.LAUNCH_TYPE_TERMS_OF_SERVICE)
        tosIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(tosIntent)
    }

    override fun getCookies(account: IAccount): String {
        // Each cookie's string form is joined with ';' and no space; two cookies a and b give
        // "a;b", and no cookies give an empty string.
        return account.getCookies().joinToString(";")
    }
}
