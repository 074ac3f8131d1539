/*
 * Adds an optional callback to a DialogFragment that runs before the default handling whenever the
 * dialog is dismissed through dismissAllowingStateLoss or onDismiss.
 */
package com.yahoo.mobile.client.android.monocle.fragment

import android.content.DialogInterface

import androidx.fragment.app.DialogFragment

/**
 * Base [DialogFragment] class for common functions.
 */
open class MNCDialogFragment : DialogFragment() {

    var onDismissed: (() -> Unit)? = null

    override fun dismissAllowingStateLoss() {
        onDismissed?.invoke()
        super.dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        onDismissed?.invoke()
        super.onDismiss(dialog)
    }
}
