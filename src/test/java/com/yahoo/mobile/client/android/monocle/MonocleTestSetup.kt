/*
 * Shared helpers for the search tests. setUpMonocle points the SDK at a given host and installs
 * MonocleEnvironment parameters with image, like and tracking delegates that do nothing.
 * catalogueProducts reads the local server's product list from the test resources.
 * idleMainLooperUntil spins the main looper until a condition holds or ten seconds pass. Tests
 * call setUpMonocle after starting the server, since the host is the server's URL, and compare
 * what the screens show with catalogueProducts.
 */
package com.yahoo.mobile.client.android.monocle

import android.os.Looper
import android.widget.ImageView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Configures the SDK the way NApplication.initMonocle does (HkShopping, uther host environment),
 * with every search host pointed at [hostUrl] through the run-time host setting; [configure] adds to the parameters.
 */
fun setUpMonocle(hostUrl: String, configure: MonocleEnvironment.Params.() -> Unit = {}) {
    // A system property, so it holds for the whole JVM until another test sets it again.
    System.setProperty("monocle.host", hostUrl)
    val params = MonocleEnvironment.Params()
    params.appProperty = MNCAppProperty.HkShopping
    params.context = RuntimeEnvironment.getApplication()
    params.customUserAgent = "HkDeals test"
    params.imageLoader = object : MonocleEnvironment.IMNCImageLoader {
        override fun loadImage(url: String?, imageView: ImageView, listener: MonocleEnvironment.IMNCImageLoadingStatusListener?) {}
    }
    params.likeDelegate = object : MonocleEnvironment.IMNCLikeDelegate {
        // Nothing ever reads as liked, and updateStatus never calls back its listener.
        override fun isLiked(target: Any): Boolean = false
        override fun updateStatus(target: Any, isAdd: Boolean, listener: WeakReference<MonocleEnvironment.IMNCLikeStatusListener>) {}
    }
    params.trackingDelegate = object : MonocleEnvironment.IMNCTrackingDelegate {
        override fun logDurationEvent(eventName: String, duration: Long, params: Map<String, String>) {}
        override fun logEvent(name: String, spaceId: Long, fromUserInteraction: Boolean, params: Map<String, Any?>?, linkViews: List<Map<String, String>>?, sdkName: String?) {}
        override fun logScreenView(name: String, spaceId: Long, fromUserInteraction: Boolean, parameters: Map<String, Any?>?, linkViews: List<Map<String, String>>?, sdkName: String?) {}
        override fun logTelemetryEvent(eventName: String, params: Map<String, String>) {}
    }
    params.utherHostEnvironment = MNCUtherHostEnv.Production
    // configure runs last, so a caller's changes override the defaults above before setup.
    params.configure()
    MonocleEnvironment.setup(params)
}

/** The local server's products (stubs/resources/localserver/catalogue.json), in file order. */
fun catalogueProducts(): List<JsonObject> =
    InputStreamReader(object {}.javaClass.getResourceAsStream("/localserver/catalogue.json")!!, Charsets.UTF_8).use { reader ->
        JsonParser.parseReader(reader).asJsonObject.getAsJsonArray("products").map { it.asJsonObject }
    }

/** Runs the main looper, where the SDK delivers its results, until [done] or 10 seconds pass. */
fun idleMainLooperUntil(done: () -> Boolean) {
    // The deadline is ten seconds of wall time. done is checked before each round, so a condition
    // that is already true returns at once without idling.
    val deadline = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep gives work on other threads time to post to the looper between rounds.
        Thread.sleep(10)
    }
}
