package com.yahoo.mobile.client.android.monocle

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import com.yahoo.mobile.client.android.monocle.fragment.MNCSearchFragment
import com.yahoo.mobile.client.android.monocle.model.MNCMetroLocation
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId
import java.lang.ref.WeakReference

/**
 * Builds a [MonocleEnvironment.Config] from these params, throws [IllegalStateException] if a required field is missing.
 */
fun MonocleEnvironment.Params.createConfig(): MonocleEnvironment.Config {
    // appProperty is resolved first because which delegates are required below depends on its
    // value.
    val appProperty = this.appProperty ?: throw IllegalStateException("appProperty is missing")
    val webFragmentFactoryDelegate = this.webFragmentFactoryDelegate.also {
        // Only Sas and Store need a web fragment factory; every other property may leave it null.
        if (it == null && (appProperty == MNCAppProperty.Sas || appProperty == MNCAppProperty.Store)) {
            throw IllegalStateException("webFragmentFactoryDelegate is missing")
        }
    }
    val metroExpressDelegate = this.metroExpressDelegate.also {
        // Only Auction needs the metro express delegate; it may be null for every other property.
        if (it == null && appProperty == MNCAppProperty.Auction) {
            throw IllegalStateException("metroExpressDelegate is missing")
        }
    }
    val imageSearchDelegate = this.imageSearchDelegate.also {
        // Only Sas needs the image search delegate.
        if (it == null && appProperty == MNCAppProperty.Sas) {
            throw IllegalStateException("imageSearchDelegate is missing")
        }
    }
    val context = this.context ?: throw IllegalStateException("context is missing")
    val utherHostEnvironment = this.utherHostEnvironment
    val prismHostEnvironment = this.prismHostEnvironment
    val imageLoader = this.imageLoader ?: throw IllegalStateException("imageLoader is missing")
    // Defaults go in first so caller entries win on a shared key; e.g. a default of 1 and a caller
    // value of 2 for one key leaves 2.
    val spaceIdMap = mutableMapOf<MNCSpaceId, Long>().apply {
        putAll(getDefaultSpaceIdMap(appProperty))
        putAll(this@createConfig.spaceIdMap ?: emptyMap())
    }
    val trackingDelegate = this.trackingDelegate ?: throw IllegalStateException("trackingDelegate is missing")
    val likeDelegate = this.likeDelegate ?: throw IllegalStateException("likeDelegate is missing")
    val moreButtonDelegate = this.moreButtonDelegate
    // A null list counts as empty, and the app's own property is dropped; e.g. [Yahoo, Sas] with
    // appProperty Sas gives [Yahoo].
    val crossPropertyBackFill = (this.crossPropertyBackFill ?: emptyList<MNCAppProperty>()).filter { it != appProperty }
    val customUserAgent = this.customUserAgent
    val httpClientConfiguration = this.httpClientConfiguration
    val likeButtonStyleProvider = this.likeButtonStyleProvider
    val searchSuggestionDelegate = this.searchSuggestionDelegate
    val searchPopularKeywordDelegate = this.searchPopularKeywordDelegate

    return MonocleEnvironment.Config(
        context,
        appProperty,
        utherHostEnvironment,
        prismHostEnvironment,
        imageLoader,
        spaceIdMap,
        trackingDelegate,
        likeDelegate,
        crossPropertyBackFill,
        moreButtonDelegate,
        webFragmentFactoryDelegate,
        metroExpressDelegate,
        imageSearchDelegate,
        customUserAgent,
        httpClientConfiguration,
        likeButtonStyleProvider,
        searchSuggestionDelegate,
        searchPopularKeywordDelegate
    )
}

/**
 * Fills missing fields with defaults and no-op delegates.
 */
fun MonocleEnvironment.Params.setupMissingFields(): MonocleEnvironment.Params {
    // appProperty must be defaulted before the takeIf checks below, which read it.
    this.context = this.context ?: ContextRegistry.getApplicationContext()
    this.appProperty = this.appProperty ?: MNCAppProperty.Yahoo
    // takeIf applies only to the stub, so a delegate the caller supplied is kept for any property.
    // A stub is filled in only where createConfig would otherwise throw, and the rest stay null.
    this.webFragmentFactoryDelegate = this.webFragmentFactoryDelegate ?: object : MonocleEnvironment.IMNCWebFragmentFactory {
        override fun createProductDetailWebPageFragment(product: MNCProduct): Fragment = Fragment()
    }.takeIf { this.appProperty == MNCAppProperty.Sas || this.appProperty == MNCAppProperty.Store }
    this.metroExpressDelegate = this.metroExpressDelegate ?: object : MonocleEnvironment.IMNCMetroExpressDelegate {
        override fun loadPickerData(callback: MonocleEnvironment.IMNCMetroLocationGroupsCallback) {
        }

        override fun showFeeDetails(fragment: Fragment) {
        }

        override fun loadUserLocation(fragment: MNCSearchFragment, callback: MonocleEnvironment.IMNCMetroLocationCallback) {
        }

        override fun onUserLocationChanged(metroLocation: MNCMetroLocation) {
        }
    }.takeIf { this.appProperty == MNCAppProperty.Auction }
    this.imageSearchDelegate = this.imageSearchDelegate ?: object : MonocleEnvironment.IMNCImageSearchDelegate {
        override val theme: Int
            get() = 0

        override fun showProductItemPage(fragment: Fragment, product: MNCProduct) {
        }
    }.takeIf { this.appProperty == MNCAppProperty.Sas }
    // The image loader, tracking and like delegates are always filled, so createConfig's checks
    // for them pass after this call.
    this.imageLoader = this.imageLoader ?: object : MonocleEnvironment.IMNCImageLoader {
        override fun loadImage(url: String?, imageView: ImageView, listener: MonocleEnvironment.IMNCImageLoadingStatusListener?) {
        }
    }
    this.trackingDelegate = this.trackingDelegate ?: object : MonocleEnvironment.IMNCTrackingDelegate {
        override fun logScreenView(name: String, spaceId: Long, fromUserInteraction: Boolean, parameters: Map<String, Any>?, linkViews: List<Map<String, String>>?, sdkName: String?) {
        }

        override fun logEvent(name: String, spaceId: Long, fromUserInteraction: Boolean, params: Map<String, Any>?, linkViews: List<Map<String, String>>?, sdkName: String?) {
        }

        override fun logTelemetryEvent(eventName: String, params: Map<String, String>) {
        }

        override fun logDurationEvent(eventName: String, duration: Long, params: Map<String, String>) {
        }
    }
    this.likeDelegate = this.likeDelegate ?: object : MonocleEnvironment.IMNCLikeDelegate {
        override fun updateStatus(target: Any, isAdd: Boolean, listener: WeakReference<MonocleEnvironment.IMNCLikeStatusListener>) {
        }

        // The stub reports nothing as liked.
        override fun isLiked(target: Any): Boolean = false
    }
    return this
}
