/*
 * Gathers the module's saved settings into one object whose properties read and write shared
 * preferences through delegates, so callers use plain assignment instead of editor calls.
 * Object-valued entries are stored as JSON. Search history is keyed by the current user's id.
 * Feature-cue and questionnaire display flags use keys built by appending a name or id to a fixed
 * prefix.
 */
package com.yahoo.mobile.client.android.monocle.util

import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.imagesearch.model.ModelInfo
import com.yahoo.mobile.client.android.monocle.model.MNCDisplayMode
import com.yahoo.mobile.client.android.monocle.model.MNCSmartCollectionThemeConfig
import com.yahoo.mobile.client.android.monocle.uimodel.MNCQuestionnaireConfig

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

/**
 * A utility to manage the shared preferences.
 */
object PreferenceUtils {

    // public properties--------------------------------------------------------------------------------------------------------
    var everRequestCameraPermission by BooleanValue("ymnc_permission", "ymnc_ever_request_camera_permission", false)

    var everRequestSdcardPermission by BooleanValue("ymnc_permission", "ymnc_ever_request_sdcard_permission", false)

    /**
     * The installed and latest model info share one file under separate keys, and each read parses
     * a new object from the stored JSON.
     */
    internal var imageSearchModelInfo: ModelInfo? by ObjectValue(ModelInfo::class.java, "ymnc_imagesearch", "ymnc_imagesearch_model_info")

    internal var imageSearchLatestModelInfo: ModelInfo? by ObjectValue(ModelInfo::class.java, "ymnc_imagesearch", "ymnc_imagesearch_latest_model_info")

    /**
     * The third argument is one hour in milliseconds, 3,600,000.
     */
    var smartCollectionThemeConfig: MNCSmartCollectionThemeConfig? by StringCacheValue(MNCSmartCollectionThemeConfig::class.java,
            "ymnc_smart_collection_theme_config",
            TimeUnit.HOURS.toMillis(1L),
            "ymnc_smart_collection_theme_config")

    /**
     * The key comes from getUserGuid through a lambda, so history is stored per user id, and with
     * no profile or guid it falls under "NOGUID".
     */
    @JvmStatic
    var searchHistoryList: String by StringValue("ymnc_share_preference", "",
            { getUserGuid() })

    @JvmStatic
    var userDisplayMode: MNCDisplayMode? by DisplayModeValue("ymnc_share_preference", "key_user_display_mode", null)

    // internal methods---------------------------------------------------------------------------------------------------------
    internal fun getUserGuid() = MonocleEnvironment.getInstance().userProfile?.guid ?: "NOGUID"

    // static methods-----------------------------------------------------------------------------------------------------------
    @JvmStatic
    fun clearSearchHistory() =
            getPreferences("ymnc_share_preference").edit().remove(getUserGuid())
                    .remove("ymnc_search_history_version")  //remove the search history version flag
                    .apply()

    /**
     * The key appends the feature name directly to the prefix, so "camera" gives
     * "ymnc_featurecuecamera". A key that was never written reads as false.
     */
    @JvmStatic
    fun isFeatureCueDisplayed(featureName: String) =
            getPreferences("ymnc_share_preference").getBoolean("ymnc_featurecue$featureName", false)

    /**
     * The key uses the questionnaire id in the same way, so separate questionnaires keep separate
     * flags.
     */
    @JvmStatic
    fun isQuestionnaireDisplayed(questionnaireConfig: MNCQuestionnaireConfig) =
            getPreferences("ymnc_share_preference").getBoolean("ymnc_questionnaire_display${questionnaireConfig.id}", false)

    @JvmStatic
    fun setIsFeatureCueDisplayed(featureName: String, isDisplayed: Boolean) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new value.
        getPreferences("ymnc_share_preference").edit().putBoolean("ymnc_featurecue$featureName", isDisplayed).apply()
    }

    @JvmStatic
    fun setIsQuestionnaireDisplayed(questionnaireConfig: MNCQuestionnaireConfig, isDisplayed: Boolean) {
        getPreferences("ymnc_share_preference").edit().putBoolean("ymnc_questionnaire_display${questionnaireConfig.id}", isDisplayed).apply()
    }
}
