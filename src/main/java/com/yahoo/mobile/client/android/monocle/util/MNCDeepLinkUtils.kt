/*
 * Builds a deep link URL for a product item or a search keyword using the app property's deep link
 * generator, then opens it. The link goes to the generator's target package when that package has
 * a launch intent, and otherwise to MNCWebPageActivity. Both public entry points return the
 * tracking value of the route taken, or null when the generator produces no URL.
 */
package com.yahoo.mobile.client.android.monocle.util

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.MNCWebPageActivity
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackEventUtils
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackLinkType

import kotlin.jvm.JvmStatic

object MNCDeepLinkUtils {

    val TAG: String = MNCDeepLinkUtils::class.java.simpleName

    /**
     * Returns Browser unless the target package is installed. The returned type reflects the
     * chosen route even when no activity resolves and nothing is started.
     */
    private fun openDeepLink(activity: Activity, property: MNCAppProperty, deepLinkUrl: String): MNCTrackLinkType {
        val pm: PackageManager = activity.packageManager
        val packageName = property.deepLinkGenerator.packageName
        var linkType = MNCTrackLinkType.Browser

        // Build the intent
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(deepLinkUrl)

        // A non-null launch intent is used as the test that the package is installed on the
        // device.
        if (pm.getLaunchIntentForPackage(packageName) != null) {
            // package is installed, go with the deeplink
            intent.setPackage(packageName)
            linkType = MNCTrackEventUtils.getI13nLinkType(property)
        } else {
            // not installed, go with WebPageActivity
            intent.setClass(activity, MNCWebPageActivity::class.java)
        }

        // Start the activity only if the intent resolves
        if (intent.resolveActivity(pm) != null) {
            // startActivity with an intent that no activity can handle would throw
            // ActivityNotFoundException, so it is reached only after resolveActivity found a
            // handler.
            activity.startActivity(intent)
        }

        return linkType
    }

    @JvmStatic
    fun visitItemDeepLink(activity: Activity, property: MNCAppProperty, product: MNCProduct): String? {
        val deepLinkUrl = property.deepLinkGenerator.generateProductItemUrl(property, product)
        // A null URL skips openDeepLink entirely, so nothing is launched and the method returns
        // null.
        val type = deepLinkUrl?.let { openDeepLink(activity, property, it) }
        return type?.i13nValue
    }

    @JvmStatic
    fun visitSRPDeepLink(activity: Activity, property: MNCAppProperty, keyword: String): String? {
        val deepLinkUrl = property.deepLinkGenerator.generateSrpUrl(property, keyword)
        val type = deepLinkUrl?.let { openDeepLink(activity, property, it) }
        return type?.i13nValue
    }
}
