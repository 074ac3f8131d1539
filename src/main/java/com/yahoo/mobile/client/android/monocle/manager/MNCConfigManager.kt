/*
 * Holds this module's feature switches and reads remote settings from a domain config. Most
 * switches are in-memory flags that callers set through setters and read back through properties,
 * with defaults given at the field declarations. Remote lookups go through a weakly held Config,
 * which exists only after setUp has been called and the config manager has reported that setup
 * finished. Until then, or after that Config has been collected, every remote read yields null or
 * false. When setup finishes, the bucket experiments are checked and any match is logged.
 */
package com.yahoo.mobile.client.android.monocle.manager

import com.yahoo.android.yconfig.Config
import com.yahoo.android.yconfig.ConfigManager
import com.yahoo.android.yconfig.ConfigManagerError
import com.yahoo.android.yconfig.ConfigManagerEventListener
import com.yahoo.mobile.client.android.monocle.fragment.utils.MNCSmartCollectionDataManager
import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams
import com.yahoo.mobile.client.android.monocle.tracking.TrackEventName
import com.yahoo.mobile.client.android.monocle.uimodel.MNCQuestionnaireConfig
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.util.DateTimeUtils
import java.lang.ref.WeakReference
import org.json.JSONObject

object MNCConfigManager {
    /** general settings */

    @JvmStatic
    fun getInstance(): MNCConfigManager = this

    /**
     * Both checks compare two fixed literals, so isDebug is always false and isRelease is always
     * true.
     */
    val isDebug: Boolean get() = "release" == "debug"

    fun isRelease(): Boolean = "release" == "release"

    fun isFunctionalTest(): Boolean = "true" == System.getProperty("functionalTest")

    /** business logic settings */

    private var questionnaireConfig: MNCQuestionnaireConfig? = null

    /**
     * Held weakly, so the Config can be collected, after which every remote getter below falls
     * back to null or false.
     */
    private var configRef: WeakReference<Config?>? = null

    private var shouldEnableNewStoreDd: Boolean = false

    private var shouldEnableFilterBarPromoButton: Boolean = false

    private var shouldEnableCouponDd: Boolean = false

    private var shouldEnableSmartCollection: Boolean = false

    private var shouldEnableEventBanner: Boolean = true

    private var shouldEnableMetroExpress: Boolean = true

    private var shouldEnableCouponCode: Boolean = true

    private var shouldEnablePrismV2: Boolean = true

    fun setEnableNewStoreDd(isEnable: Boolean) {
        shouldEnableNewStoreDd = isEnable
    }

    fun setEnableFilterBarPromoButton(isEnable: Boolean) {
        shouldEnableFilterBarPromoButton = isEnable
    }

    fun setEnableCouponDd(isEnable: Boolean) {
        shouldEnableCouponDd = isEnable
    }

    /**
     * Prefetch runs only when the switch is turned on; turning it off leaves any data already
     * fetched in place.
     */
    fun setEnableSmartCollection(isEnabled: Boolean) {
        shouldEnableSmartCollection = isEnabled

        if (isEnabled) {
            MNCSmartCollectionDataManager.prefetch()
        }
    }

    /**
     * Since isRelease() is always true, this reads the remote "twshoppingCampaign" object and is
     * false whenever that object, its flag or the Config is missing.
     */
    val isEnableCampaign: Boolean get() {
        return if (!isRelease()) {
            true
        } else {
            getConfigJsonObject("twshoppingCampaign")?.optBoolean("isEnableCampaign", false) ?: false
        }
    }

    const val isEnableComboSmartCollectionDd = false

    val isEnableNewStoreDd: Boolean get() = shouldEnableNewStoreDd

    val isEnableFilterBarPromoButton: Boolean get() = shouldEnableFilterBarPromoButton

    val isEnableCouponDd: Boolean get() = shouldEnableCouponDd

    val isEnableSmartCollection: Boolean get() = shouldEnableSmartCollection

    /**
     * A parsed config is cached only if isValid() passes, so a missing or invalid remote entry is
     * read and parsed again on every call.
     */
    fun getQuestionnaireConfig(): MNCQuestionnaireConfig? {
        if (questionnaireConfig == null) {
            val json = getConfigJsonObject("questionnaire")
            if (json != null) {
                val config = MNCQuestionnaireConfig(json.optString("id"),
                        json.optString("startTime"),
                        json.optString("endTime"),
                        json.optString("url"),
                        json.optString("title"),
                        json.optString("subtitle"))

                if (config.isValid()) {
                    questionnaireConfig = config
                }
            }
        }
        return questionnaireConfig
    }

    fun setEnableEventBanner(enable: Boolean) {
        shouldEnableEventBanner = enable
    }

    val isEnableEventBanner: Boolean get() = shouldEnableEventBanner

    fun setEnableMetroExpress(enable: Boolean) {
        shouldEnableMetroExpress = enable
    }

    val isEnableMetroExpress: Boolean get() = shouldEnableMetroExpress

    fun setEnableCouponCode(enable: Boolean) {
        shouldEnableCouponCode = enable
    }

    val isEnableCouponCode: Boolean get() = shouldEnableCouponCode

    fun setEnablePrismV2(enable: Boolean) {
        shouldEnablePrismV2 = enable
    }

    val isEnablePrismV2: Boolean get() = shouldEnablePrismV2

    /**
     * Active only strictly inside the window: with a start of 10:00 and an end of 12:00, a time of
     * 11:00 gives true, while exactly 10:00 or exactly 12:00 gives false.
     */
    fun isEnableQuestionnaire(): Boolean {
        val questionnaireConfig = getQuestionnaireConfig()
        if (questionnaireConfig != null) {
            val time = System.currentTimeMillis()
            val startTime = questionnaireConfig.startTime
            val endTime = questionnaireConfig.endTime
            if (startTime != null && endTime != null && questionnaireConfig.isValid()) {
                val dStartTime = DateTimeUtils.getTimeForISO8601(startTime)
                return (dStartTime < time) && (DateTimeUtils.getTimeForISO8601(endTime) > time)
            }
        }

        return false
    }

    /**
     * Must be called before any remote value can be read; the listener stores the Config only when
     * setup finishes.
     */
    fun setUp(configManager: ConfigManager) {
        configManager.registerSdkIntoYconfig("com.yahoo.mobile.client.android.monocle", "5.4.0")

        configManager.registerListener(object : ConfigManagerEventListener {

            override fun onSetupFinished() {
                // Replaces any earlier reference, so a repeated setup finish points later lookups
                // at the newest domain config.
                val config = configManager.getDomainConfig("com.yahoo.mobile.client.android.monocle")
                configRef = WeakReference(config)

                logExperimentIfNeeded()
            }

            override fun onLoadExperiments() {}

            override fun onError(configManagerError: ConfigManagerError) {}
        })
    }

    /**
     * Both buckets read the same remote key and differ only in the value they expect, so at most
     * one of them can be on its experiment at a time.
     */
    enum class MNCBucket(private val bucketName: String, val experimentName: String) {
        SmartCollectionDdControl("test_sc_enter", "uniSC"),
        SmartCollectionDdTest("test_sc_enter", "comboSC");

        val isOnExperiment: Boolean get() = isConfigValueEqual(bucketName, experimentName)
    }

    /**
     * Does nothing while no Config is held; otherwise it sends one BucketTest event for each
     * bucket whose remote value matches its experimentName.
     */
    fun logExperimentIfNeeded() {
        if (configRef?.get() != null) {
            val trackingParams = MNCTrackingParams.Builder.buildTrackingParams {
                setSpaceId(MNCSpaceId.None)
            }

            val searchConditionData = MNCSearchConditionData()

            // Bucket Experiment
            for (value in MNCBucket.values()) {
                if (value.isOnExperiment) {
                    TrackEventName.BucketTest.createEvent(trackingParams, searchConditionData)
                            .withBucketName(value.experimentName)
                            .send()
                }
            }
        }
    }

    /**
     * Returns null when the Config is absent or collected, so isConfigValueEqual is then false for
     * any non-null target.
     */
    private fun getConfigString(keyPath: String): String? {
        return configRef?.get()?.getString(keyPath)
    }

    private fun isConfigValueEqual(settingKey: String, targetValue: String): Boolean {
        return getConfigString(settingKey) == targetValue
    }

    private fun getConfigJsonObject(keyPath: String): JSONObject? {
        return configRef?.get()?.getJSONObject(keyPath)
    }
}
