/*
 * Handles results returned to an Activity from the sign-in and account-management screens,
 * updating the stored current account and then asking the AccountRepository to refresh its account
 * info. Request codes from this package and from AccountListFragment share the same branches, so
 * the handling is the same whichever screen was opened. The current user name is stored through
 * CurrentAccount, and each branch writes it before it calls the refresh.
 */
package com.yahoo.hkdeals.account

import android.content.Context
import android.content.Intent
import com.quatador.mobile.platform.phoenix.core.AccountListFragment
import com.quatador.mobile.platform.phoenix.core.AuthManager
import com.quatador.mobile.platform.phoenix.core.CurrentAccount
import com.quatador.mobile.platform.phoenix.core.IAuthManager

class AccountListenerImpl(
    private val context: Context,
    private val accountRepository: AccountRepository
) : AccountListener {

    /**
     * A result code a branch does not list is ignored and triggers no refresh; for example, FAILED
     * does nothing in either branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            AccountListener.REQUEST_CODE_FOR_AUTH,
            AccountListFragment.ACCOUNT_FRAGMENT_AUTH_REQUEST_CODE -> {
                when (resultCode) {
                    AccountListener.SUCCESS -> {
                        // A success with a null data Intent or no "username" extra changes nothing
                        // and skips the refresh.
                        data?.getStringExtra("username")?.let { username ->
                            // set the signed-in account as the current account
                            CurrentAccount.set(context, username)
                            // This runs only after the new name has been stored as the current
                            // account.
                            accountRepository.refreshActiveAccountInfo()
                        }
                    }
                    AccountListener.CANCELED -> {
                        // User cancelled login process
                    }
                    AccountListener.FAILED -> {
                        // An error occurred
                    }
                }
            }
            // The manage branch acts on SUCCESS only when the "account_change_result" extra equals
            // 1. A missing extra reads as 0, and a null Intent makes the comparison false, so both
            // cases skip every update, including the refresh.
            AccountListener.REQUEST_CODE_FOR_MANAGE_ACCOUNTS,
            AccountListFragment.ACCOUNT_FRAGMENT_MANAGE_ACCOUNT_REQUEST_CODE -> {
                when (resultCode) {
                    AccountListener.SUCCESS -> {
                        // user is logged in and has been switched
                        if (data?.getIntExtra("account_change_result", 0) == 1) {
                            // The current account is cleared only if this list contains the stored
                            // name; for example, removed [a, b] with current b sets it to null,
                            // while current c is kept.
                            val removedAccounts = data?.getStringArrayListExtra("removed_accounts_list")
                            if (removedAccounts != null) {
                                val removedMessage = "removedAccounts: ${removedAccounts.joinToString()}"
                            }
                            // check if the current active account has been removed
                            if (removedAccounts?.contains(CurrentAccount.get(context)) == true) {
                                // the current account has been removed, reset the current account to null
                                CurrentAccount.set(context, null)
                            }

                            val addedAccounts = data?.getStringArrayListExtra("added_accounts_list")
                            if (addedAccounts != null) {
                                val addedMessage = "addedAccounts: ${addedAccounts.joinToString()}"
                            }

                            // check if all accounts has been removed
                            val authManager: IAuthManager = AuthManager.getInstance(context)
                            // This second check clears the current account when AuthManager
                            // reports no accounts at all, even if the stored name was not in the
                            // removed list.
                            if (authManager.allAccounts.isEmpty()) {
                                CurrentAccount.set(context, null)
                            }

                            // the intent return doesn't contain information about current active account,
                            // so always call refresh account info
                            accountRepository.refreshActiveAccountInfo()
                        }
                    }
                    // A cancelled manage screen always triggers a refresh, whatever the data
                    // Intent holds.
                    AccountListener.CANCELED -> {
                        // user logged out from all accounts
                        accountRepository.refreshActiveAccountInfo()
                    }
                }
            }
            else -> {
                // For any other request code, the refresh happens only when a data Intent was
                // returned.
                data?.let {
                    accountRepository.refreshActiveAccountInfo()
                }
            }
        }
    }

    /**
     * Matches the same four request codes that onActivityResult routes to its two account
     * branches; any other code returns false.
     */
    override fun isAccountResult(requestCode: Int): Boolean {
        return requestCode == AccountListener.REQUEST_CODE_FOR_AUTH ||
                requestCode == AccountListener.REQUEST_CODE_FOR_MANAGE_ACCOUNTS ||
                requestCode == AccountListFragment.ACCOUNT_FRAGMENT_MANAGE_ACCOUNT_REQUEST_CODE ||
                requestCode == AccountListFragment.ACCOUNT_FRAGMENT_AUTH_REQUEST_CODE
    }

    companion object {
        private val TAG = AccountListenerImpl::class.java.simpleName
    }
}
