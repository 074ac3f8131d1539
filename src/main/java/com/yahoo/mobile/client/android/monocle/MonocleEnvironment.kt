/*
 * Holds the library's process-wide settings in one singleton: callers fill a mutable Params, and
 * setup turns it into an immutable Config through createConfig, which throws IllegalStateException
 * when a required field is missing, then initializes the filter sections and experiment logging.
 * Until setup runs, config holds a default built by setupMissingFields, which fills gaps with the
 * registry context, the Yahoo property and do-nothing delegates. The deprecated host-environment
 * setters replace config with a copy. userProfile lives beside config, and userDisplayMode is
 * stored through PreferenceUtils. The search-history and suggestion calls forward to their
 * managers without touching config.
 */
package com.yahoo.mobile.client.android.monocle

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.yahoo.android.yconfig.ConfigManager
import com.yahoo.mobile.client.android.libs.planeswalker.core.ContextRegistry
import com.yahoo.mobile.client.android.monocle.filters.FilterConfigRegistry
import com.yahoo.mobile.client.android.monocle.fragment.MNCSearchFragment
import com.yahoo.mobile.client.android.monocle.manager.MNCConfigManager
import com.yahoo.mobile.client.android.monocle.manager.MNCSearchHistorySuggestionDataManager
import com.yahoo.mobile.client.android.monocle.manager.MNCSearchSuggestionDataManager
import com.yahoo.mobile.client.android.monocle.manager.datasource.MNCCustomSuggestionDataSource
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCMetroLocation
import com.yahoo.mobile.client.android.monocle.model.MNCMetroLocationError
import com.yahoo.mobile.client.android.monocle.model.MNCMetroLocationGroup
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.network.IMNCHttpClientConfiguration
import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId
import com.yahoo.mobile.client.android.monocle.uimodel.MNCLikeButtonStyle
import com.yahoo.mobile.client.android.monocle.uimodel.MNCLikeTarget
import com.yahoo.mobile.client.android.monocle.util.PreferenceUtils
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

object MonocleEnvironment {

    @Deprecated("If you're using Kotlin, access the object class directly", ReplaceWith("this"))
    @JvmStatic
    fun getInstance(): MonocleEnvironment = this

    @Deprecated("use getConfig() instead", ReplaceWith("getConfig()"))
    val params: Config
        get() = config

    fun addCustomSuggestionDataSource(dataSource: MNCCustomSuggestionDataSource) {
        MNCSearchSuggestionDataManager.addDataSources(dataSource)
    }

    /**
     * Clears both the stored history and the manager's local cache.
     */
    fun clearSearchHistory() {
        MNCSearchHistorySuggestionDataManager.clearSearchHistory()
        MNCSearchHistorySuggestionDataManager.clearLocalCache()
    }

    /**
     * Unlike updateUserProfile, this leaves the history cache as it is.
     */
    fun clearUserProfile() {
        userProfile = null
    }

    fun haveSearchHistory(): Boolean = MNCSearchHistorySuggestionDataManager.haveSearchHistory()

    fun removeCustomSuggestionDataSource(dataSource: MNCCustomSuggestionDataSource) {
        MNCSearchSuggestionDataManager.removeDataSources(dataSource)
    }

    /** Sets up the config manager */
    fun setConfigManager(configManager: ConfigManager) {
        MNCConfigManager.setUp(configManager)
    }

    @Deprecated("Use setup() instead", ReplaceWith("MonocleEnvironment.setup(params)"))
    fun setUp(params: Params) {
        setup(params)
    }

    /**
     * Does not call setupMissingFields, so params must carry every required field. createConfig
     * runs before the assignment, so a missing field throws and leaves the previous config
     * unchanged. The filter sections and experiment logging only run once the new config is in
     * place.
     */
    fun setup(params: Params) {
        config = params.createConfig()

        FilterConfigRegistry.initSections(config.appProperty)
        MNCConfigManager.getInstance().logExperimentIfNeeded()
    }

    /**
     * Drops the local history cache on every call, even when the same profile is passed again.
     */
    fun updateUserProfile(profile: UserProfile) {
        userProfile = profile
        MNCSearchHistorySuggestionDataManager.clearLocalCache()
    }

    /**
     * Immutable snapshot built only by createConfig. Later changes go through copy, which keeps
     * every field that is not named.
     */
    data class Config(
        val applicationContext: Context,
        val appProperty: MNCAppProperty,
        val utherHostEnvironment: MNCUtherHostEnv,
        val prismHostEnvironment: MNCPrismHostEnv,
        val imageLoader: IMNCImageLoader,
        val spaceIdMap: Map<MNCSpaceId, Long>,
        val trackingDelegate: IMNCTrackingDelegate,
        val likeDelegate: IMNCLikeDelegate,
        val cpbProperties: List<MNCAppProperty>,
        val moreButtonDelegate: IMNCMoreButtonDelegate?,
        val webFragmentFactory: IMNCWebFragmentFactory?,
        val metroExpressDelegate: IMNCMetroExpressDelegate?,
        val imageSearchDelegate: IMNCImageSearchDelegate?,
        val customUserAgent: String?,
        val httpClientConfiguration: IMNCHttpClientConfiguration?,
        val likeButtonStyleProvider: IMNCLikeButtonStyleProvider?,
        val searchSuggestionDelegate: IMNCSearchSuggestionDelegate? = null,
        val searchPopularKeywordDelegate: IMNCSearchPopularKeywordDelegate? = null,
    ) {
        /**
         * True only if at least one property other than appProperty was given, because
         * createConfig filters that one out. For example, Yahoo with backfill [Yahoo] gives an
         * empty list and false.
         */
        val isEnableCrossPropertyBackFill: Boolean
            get() = cpbProperties.isNotEmpty()

        /**
         * A missing delegate counts as history disabled.
         */
        val isEnableSearchHistory get() =
            searchSuggestionDelegate?.isSearchHistoryEnabled() ?: false
    }

    /**
     * The setter swaps in a copy of config that differs only in this field; filter sections are
     * not initialized again.
     */
    var prismHostEnvironment: MNCPrismHostEnv
        @Deprecated("get value from config instead", ReplaceWith("config.prismHostEnvironment"))
        get() = config.prismHostEnvironment
        @Deprecated("set value from param instead",
                ReplaceWith("MonocleEnvironment.Params().prismHostEnvironment = env"))
        set(env) {
            config = config.copy(prismHostEnvironment = env)
        }

    /**
     * Plain alias that reads and writes userDisplayMode.
     */
    var productListDisplayMode: MNCDisplayMode?
            @Deprecated("replaced by userDisplayMode", ReplaceWith("userDisplayMode"))
            get() = userDisplayMode
            @Deprecated("replaced by userDisplayMode", ReplaceWith("userDisplayMode = mode"))
            set(mode) {
                userDisplayMode = mode
            }

    /**
     * Stored through PreferenceUtils rather than in Config, so setup does not reset it.
     */
    var userDisplayMode: MNCDisplayMode?
        get() = PreferenceUtils.userDisplayMode
        set(value) {
            PreferenceUtils.userDisplayMode = value
        }

    /**
     * Kept apart from config, so setup leaves it unchanged; only updateUserProfile and
     * clearUserProfile change it.
     */
    var userProfile: UserProfile? = null

    var utherHostEnvironment: MNCUtherHostEnv
        @Deprecated("get value from config instead", ReplaceWith("config.utherHostEnvironment"))
        get() = config.utherHostEnvironment
        @Deprecated("set value from param instead",
                ReplaceWith("MonocleEnvironment.Params().utherHostEnvironment = env"))
        set(env) {
            config = config.copy(utherHostEnvironment = env)
        }

    /**
     * Built when the object is first initialized. If ContextRegistry has no application context
     * then, createConfig throws "context is missing" during that initialization. The private
     * setter means only this object replaces config.
     */
    var config: Config = Params().setupMissingFields().createConfig()
        private set(value) {
            field = value
        }

    /**
     * Mutable input to setup. appProperty, context, imageLoader, trackingDelegate and likeDelegate
     * are always required. The web fragment factory is also required for Sas and Store, the metro
     * express delegate for Auction, and the image search delegate for Sas.
     */
    class Params {
        var appProperty: MNCAppProperty? = null
        var context: Context? = null
            set(value) {
                // Assigning a context registers it in ContextRegistry at once as a weak reference,
                // before setup is called; assigning null clears the registry entry.
                field = value
                ContextRegistry.applicationContextRef = if (value != null) WeakReference(value) else null
            }
        /**
         * createConfig removes appProperty from this list, and null is treated as empty.
         */
        var crossPropertyBackFill: List<MNCAppProperty>? = null
        var customUserAgent: String? = null
        var httpClientConfiguration: IMNCHttpClientConfiguration? = null
        var imageLoader: IMNCImageLoader? = null
        /**
         * Image Search configuration
         */
        var imageSearchDelegate: IMNCImageSearchDelegate? = null
        /**
         * supply your own configuration for Like Button
         */
        var likeButtonStyleProvider: IMNCLikeButtonStyleProvider? = null
        var likeDelegate: IMNCLikeDelegate? = null
        /**
         * Metro Express Delegate
         */
        var metroExpressDelegate: IMNCMetroExpressDelegate? = null
        var moreButtonDelegate: IMNCMoreButtonDelegate? = null
        /**
         * Both hosts default to Production when the caller does not set them.
         */
        var prismHostEnvironment: MNCPrismHostEnv = MNCPrismHostEnv.Production
        /**
         * Search Suggestion
         */
        var searchSuggestionDelegate: IMNCSearchSuggestionDelegate? = null
        /**
         * Search Popular Keyword
         */
        var searchPopularKeywordDelegate: IMNCSearchPopularKeywordDelegate? = null
        /**
         * Entries here override the property's default space IDs key by key; keys not listed keep
         * their defaults.
         */
        var spaceIdMap: Map<MNCSpaceId, Long>? = null
        var trackingDelegate: IMNCTrackingDelegate? = null
        var utherHostEnvironment: MNCUtherHostEnv = MNCUtherHostEnv.Production
        var webFragmentFactoryDelegate: IMNCWebFragmentFactory? = null
    }

    data class UserProfile(
            val guid: String,
            val cookies: String? = null,
            val displayName: String? = null,
            val profileImageUrl: String? = null
    )

    interface IMNCImageLoader {
        fun loadImage(url: String?, imageView: ImageView, listener: IMNCImageLoadingStatusListener?)
    }

    interface IMNCImageLoadingStatusListener {
        fun onLoadStarted()
        fun onLoadFailed(error: Throwable?)
        fun onLoadComplete(imageView: ImageView, bitmap: Bitmap)
    }

    interface IMNCLikeStatusListener {
        fun onLikeUpdateComplete(target: Any, isAdd: Boolean, isSuccess: Boolean)
    }

    /**
     * Checking and updating like changes
     */
    interface IMNCLikeDelegate {
        fun isLiked(target: Any): Boolean

        /**
         * The listener arrives as a WeakReference, so it may already be collected when the update
         * finishes, and get() can then return null.
         */
        fun updateStatus(target: Any, isAdd: Boolean, listener: WeakReference<IMNCLikeStatusListener>)
    }

    fun interface IMNCLikeButtonStyleProvider {
        fun createLikeButtonStyle(target: MNCLikeTarget): MNCLikeButtonStyle?
    }

    fun interface IMNCMoreButtonDelegate {
        fun notifyReplenish(product: MNCProduct)
    }

    fun interface IMNCWebFragmentFactory {
        /**
         * Create webpage of product.
         */
        fun createProductDetailWebPageFragment(product: MNCProduct): Fragment
    }

    fun interface IMNCMetroLocationCallback {
        fun onCallback(error: MNCMetroLocationError?, metroLocation: MNCMetroLocation?)
    }

    fun interface IMNCMetroLocationGroupsCallback {
        fun onCallback(groups: List<MNCMetroLocationGroup>)
    }

    interface IMNCMetroExpressDelegate {
        fun showFeeDetails(fragment: Fragment)
        fun onUserLocationChanged(metroLocation: MNCMetroLocation)
        fun loadPickerData(callback: IMNCMetroLocationGroupsCallback)
        fun loadUserLocation(fragment: MNCSearchFragment, callback: IMNCMetroLocationCallback)
    }

    interface IMNCImageSearchDelegate {
        fun showProductItemPage(fragment: Fragment, product: MNCProduct)
        /**
         * The theme value is passed through as given; the fallback delegate returns 0.
         */
        val theme: Int
    }

    interface IMNCSearchSuggestionDelegate {
        fun isSearchHistoryEnabled(): Boolean
    }

    interface IMNCSearchPopularKeywordDelegate {
        /**
         * Loads the popular keyword map.
         */
        fun fetchPopularKeywordMap(): LinkedHashMap<String, Any>
        // how many set numbers want to show
        fun fillSearchHotKeywordsToCount(): Int
    }


    /**
     * The do-nothing fallback built in setupMissingFields drops every one of these calls.
     */
    interface IMNCTrackingDelegate {

        fun logDurationEvent(eventName: String, duration: Long, params: Map<String, String>)
        fun logEvent(name: String, spaceId: Long, fromUserInteraction: Boolean, params: Map<String, Any?>?, linkViews: List<Map<String, String>>?, sdkName: String?)
        fun logScreenView(name: String, spaceId: Long, fromUserInteraction: Boolean, parameters: Map<String, Any?>?, linkViews: List<Map<String, String>>?, sdkName: String?)
        fun logTelemetryEvent(eventName: String, params: Map<String, String>)
    }

    /**
     * Builds a [MonocleEnvironment.Config] from these params, throws [IllegalStateException] if a required field is missing.
     */
    private fun Params.createConfig(): Config {
        // Checks run top to bottom, so the first missing field decides the message. A Params with
        // neither appProperty nor context reports "appProperty is missing".
        val appProperty = this.appProperty ?: throw IllegalStateException("appProperty is missing")
        // also returns the value unchanged; the block only checks it against appProperty.
        val webFragmentFactoryDelegate = this.webFragmentFactoryDelegate.also {
            if (it == null && (appProperty == MNCAppProperty.Sas || appProperty == MNCAppProperty.Store)) {
                throw IllegalStateException("webFragmentFactoryDelegate is missing")
            }
        }
        val metroExpressDelegate = this.metroExpressDelegate.also {
            if (it == null && appProperty == MNCAppProperty.Auction) {
                throw IllegalStateException("metroExpressDelegate is missing")
            }
        }
        val imageSearchDelegate = this.imageSearchDelegate.also {
            if (it == null && appProperty == MNCAppProperty.Sas) {
                throw IllegalStateException("imageSearchDelegate is missing")
            }
        }
        val context = this.context ?: throw IllegalStateException("context is missing")
        val utherHostEnvironment = this.utherHostEnvironment
        val prismHostEnvironment = this.prismHostEnvironment
        val imageLoader = this.imageLoader ?: throw IllegalStateException("imageLoader is missing")
        // Defaults go in first and the caller's map second, so the caller wins. For example,
        // defaults {A=1, B=2} plus params {B=5} give {A=1, B=5}.
        val spaceIdMap = mutableMapOf<MNCSpaceId, Long>().apply {
            putAll(appProperty.getDefaultSpaceIdMap())
            putAll(this@createConfig.spaceIdMap ?: emptyMap())
        }
        val trackingDelegate = this.trackingDelegate ?: throw IllegalStateException("trackingDelegate is missing")
        val likeDelegate = this.likeDelegate ?: throw IllegalStateException("likeDelegate is missing")
        val moreButtonDelegate = this.moreButtonDelegate
        // For example, appProperty Store with backfill [Yahoo, Store] keeps [Yahoo], which makes
        // isEnableCrossPropertyBackFill true.
        val crossPropertyBackFill = (this.crossPropertyBackFill ?: emptyList<MNCAppProperty>()).filter { it != appProperty }
        val customUserAgent = this.customUserAgent
        val httpClientConfiguration = this.httpClientConfiguration
        val likeButtonStyleProvider = this.likeButtonStyleProvider
        val searchSuggestionDelegate = this.searchSuggestionDelegate
        val searchPopularKeywordDelegate = this.searchPopularKeywordDelegate

        return Config(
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
    private fun Params.setupMissingFields(): Params {
        // Falls back to the registry context. Assigning it goes through the Params setter, which
        // writes a fresh WeakReference of the same context back into ContextRegistry.
        this.context = this.context ?: ContextRegistry.applicationContext
        // Yahoo is none of Sas, Store or Auction, so the three takeIf fallbacks below become null,
        // and createConfig requires none of those delegates.
        this.appProperty = this.appProperty ?: MNCAppProperty.Yahoo
        // takeIf binds only to the fallback object, so a delegate the caller supplied is kept
        // whatever the property. The fallback returns an empty Fragment and survives only for Sas
        // or Store.
        this.webFragmentFactoryDelegate = this.webFragmentFactoryDelegate ?: object : MonocleEnvironment.IMNCWebFragmentFactory {
            override fun createProductDetailWebPageFragment(product: MNCProduct): Fragment = Fragment()
        }.takeIf { this.appProperty == MNCAppProperty.Sas || this.appProperty == MNCAppProperty.Store }
        // The fallback never invokes its callbacks and is kept only for Auction.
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
        // The fallback is kept only for Sas.
        this.imageSearchDelegate = this.imageSearchDelegate ?: object : MonocleEnvironment.IMNCImageSearchDelegate {
            override val theme: Int
                get() = 0

            override fun showProductItemPage(fragment: Fragment, product: MNCProduct) {
            }
        }.takeIf { this.appProperty == MNCAppProperty.Sas }
        // The fallback loads nothing and never calls the listener, so the view is left as it was.
        this.imageLoader = this.imageLoader ?: object : MonocleEnvironment.IMNCImageLoader {
            override fun loadImage(url: String?, imageView: ImageView, listener: MonocleEnvironment.IMNCImageLoadingStatusListener?) {
            }
        }
        this.trackingDelegate = this.trackingDelegate ?: object : MonocleEnvironment.IMNCTrackingDelegate {
            override fun logScreenView(name: String, spaceId: Long, fromUserInteraction: Boolean, parameters: Map<String, Any?>?, linkViews: List<Map<String, String>>?, sdkName: String?) {
            }

            override fun logEvent(name: String, spaceId: Long, fromUserInteraction: Boolean, params: Map<String, Any?>?, linkViews: List<Map<String, String>>?, sdkName: String?) {
            }

            override fun logTelemetryEvent(eventName: String, params: Map<String, String>) {
            }

            override fun logDurationEvent(eventName: String, duration: Long, params: Map<String, String>) {
            }
        }
        // The fallback reports every target as not liked and ignores updates without calling the
        // listener.
        this.likeDelegate = this.likeDelegate ?: object : MonocleEnvironment.IMNCLikeDelegate {
            override fun updateStatus(target: Any, isAdd: Boolean, listener: WeakReference<MonocleEnvironment.IMNCLikeStatusListener>) {
            }

            override fun isLiked(target: Any): Boolean = false
        }
        // Returns the same Params instance, now changed, so createConfig can be chained directly
        // onto it.
        return this
    }
}
