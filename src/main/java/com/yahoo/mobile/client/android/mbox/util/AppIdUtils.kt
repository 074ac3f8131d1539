/*
 * Maps a publish-history app id to a drawable icon, a package name to launch and a message layout
 * style. getIconUri turns the chosen drawable into an android.resource URI using the application
 * context from ContextRegistry, so that registry must hold a context before the call. An unknown
 * id falls back to the Yahoo logo icon, no package and the default style.
 */
package com.yahoo.mobile.client.android.mbox.util

import android.content.ContentResolver
import android.net.Uri
import androidx.annotation.DrawableRes
import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import com.yahoo.mobile.client.android.mbox.MboxConstants
import com.yahoo.platform.mobile.messaging.mbox.R

internal object AppIdUtils {

    @DrawableRes
    fun getIconResId(appId: String): Int {
        // Matching is exact and case-sensitive. The three store ids share one icon, just as they
        // share one launch package below.
        return when (appId) {
            "publishhistory.ecstore",
            "publishhistory.ecstore-u",
            "publishhistory.twec" -> R.drawable.mbox_icon_store
            "publishhistory.twnews" -> R.drawable.mbox_icon_news
            "publishhistory.twshopping" -> R.drawable.mbox_icon_shopping
            "publishhistory.twauctions" -> R.drawable.mbox_icon_auction
            "publishhistory.hkauctions" -> R.drawable.mbox_icon_hk_auction
            "publishhistory.hknews" -> R.drawable.mbox_icon_hk_news
            "publishhistory.plus7" -> R.drawable.mbox_icon_au_news
            else -> R.drawable.mbox_icon_yahoo_logo
        }
    }

    fun getIconUri(appId: String): Uri {
        @DrawableRes val iconResId = getIconResId(appId)
        val resources = ContextRegistry.applicationContext.resources
        return Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(resources.getResourcePackageName(iconResId))
            .appendPath(resources.getResourceTypeName(iconResId))
            .appendPath(resources.getResourceEntryName(iconResId))
            .build()
    }

    /**
     * Returns null for an id with no app to launch, so callers must handle null.
     */
    fun getLaunchPackageName(appId: String): String? {
        return when (appId) {
            "publishhistory.twnews" -> "com.yahoo.mobile.client.android.newstw"
            "publishhistory.twauctions" -> "com.yahoo.mobile.client.android.ecauction"
            "publishhistory.twshopping" -> "com.yahoo.mobile.client.android.ecshopping"
            "publishhistory.hknews" -> "com.yahoo.infohub"
            "publishhistory.hkauctions" -> "com.yahoo.mobile.client.android.hkauctions"
            "publishhistory.plus7" -> "com.seven.news"
            "publishhistory.twec",
            "publishhistory.ecstore",
            "publishhistory.ecstore-u" -> "com.yahoo.mobile.client.android.ecstore"
            else -> null
        }
    }

    /**
     * Only the two news ids get the LongTitle style.
     */
    fun getMessageStyle(appId: String): MboxConstants.MessageStyle {
        return when (appId) {
            "publishhistory.twnews",
            "publishhistory.hknews" -> MboxConstants.MessageStyle.LongTitle
            else -> MboxConstants.MessageStyle.Default
        }
    }
}
