/*
 * A pair of callbacks for being told when a user logs in or logs out.
 */
package com.yahoo.hkdeals.account

interface AccountStatusListener {
    fun onLoggedIn()
    fun onLoggedOut()
}
