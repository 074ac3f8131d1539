/*
 * Listens for broadcasts about the account SSO flow and, when the flow finishes, has the
 * repository refresh account info and then react to the finished SSO.
 */
package com.yahoo.hkdeals.account

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AccountSSOBroadcastReceiver(private val accountRepository: AccountRepository) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when {
            "com.quatador.mobile.phoenix.accounts.sso.started" == intent.action -> {
                val message = "Account Migration started - Intent action[${intent.action}]"
            }
            "com.quatador.mobile.phoenix.accounts.sso.finished" == intent.action -> {
                // Account info is refreshed before accountSSOFinished runs. The started action
                // makes no repository call, and any other action is ignored.
                accountRepository.refreshActiveAccountInfo()
                accountRepository.accountSSOFinished()
            }
        }
    }

    companion object
}
