package com.yahoo.mobile.client.android.libs.planeswalker.listing

import android.os.Bundle

/**
 * Saves and restores a holder's view state for its adapter position (see [AdapterConfiguration]).
 */
interface ViewHolderStateCallback {
    fun onSaveStates(states: Bundle)

    fun onRestoreStates(states: Bundle)
}
