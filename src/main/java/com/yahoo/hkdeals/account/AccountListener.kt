/*
 * Defines the callback that receives Activity results from account screens, together with the
 * result and request codes used to route them.
 */
package com.yahoo.hkdeals.account

import android.app.Activity
import android.content.Intent

interface AccountListener {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    /**
     * Lets a caller check a request code before passing the result to onActivityResult.
     */
    fun isAccountResult(requestCode: Int): Boolean

    companion object {
        const val CANCELED = Activity.RESULT_CANCELED
        const val SUCCESS = Activity.RESULT_OK
        /**
         * These values are kept apart from the platform's RESULT_OK (-1) and RESULT_CANCELED (0).
         */
        const val FAILED = 9001
        const val ACCOUNT_LOGGED_IN = 9002
        const val ACCOUNT_LOGGED_OUT = 9003

        /** request code for account signin/signup  */
        const val REQUEST_CODE_FOR_AUTH = 1

        /**
         * request code for starting AccountSwitcherActivity
         */
        const val REQUEST_CODE_FOR_MANAGE_ACCOUNTS = 2
    }
}
