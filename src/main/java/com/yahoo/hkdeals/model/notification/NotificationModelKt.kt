/*
 * Turns a NotificationModel's HTML title and description into plain text and builds the Intent
 * that opens it.
 */
@file:JvmName("NotificationModelKt")

package com.yahoo.hkdeals.model.notification

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.text.HtmlCompat
import com.yahoo.hkdeals.ui.home.DeepLinkActivity
import com.yahoo.hkdeals.ui.view.WebViewActivity

fun NotificationModel.buildNotificationDescription(): String {
    // Empty text gives ""; otherwise tags are stripped in legacy mode, so "<b>50%</b> off" becomes
    // "50% off".
    return if (description?.isEmpty() == false) {
        HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY, null, null)?.toString() ?: ""
    } else ""
}

fun NotificationModel.buildNotificationTitle(): String {
    return if (title?.isEmpty() == false) {
        HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY, null, null)?.toString() ?: ""
    } else ""
}

fun NotificationModel.newIntent(context: Context): Intent {
    // Action "link", in any case, opens target in the web view; any other action goes to the
    // deep-link screen.
    return if ("link".equals(action, ignoreCase = true)) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("URL", target)
        intent
    } else {
        val intent = Intent(context, DeepLinkActivity::class.java)
        intent.data = Uri.parse(getFakeUrlForDeeplink().toString())
        intent
    }
}
