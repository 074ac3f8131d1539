/*
 * Feature switches that consult remote app config only in release builds. Every other build gets a
 * fixed answer, true for all the privacy and account switches here. Each flag calls
 * getLatestBoolean with its own key and a fallback boolean as the second argument. Stetho is
 * decided by build type alone.
 */
package com.yahoo.hkdeals.utils

import com.yahoo.android.yconfig.Config
import com.yahoo.android.yconfig.ConfigManager
import com.yahoo.hkdeals.ApplicationContextProvider
import kotlin.jvm.JvmStatic

object FeatureControlUtils {
    /**
     * Re-resolved from ConfigManager with the application context on every read, not cached.
     */
    private val appConfig: Config
        get() {
            val configManager: ConfigManager = ConfigManager.getInstance(
                ApplicationContextProvider.getContext()
            )
            return configManager.appConfig
        }

    /**
     * If release, read from App config.  Otherwise, default to enabled.
     */
    @JvmStatic
    fun isEnablePrivacyLabel(): Boolean {
        return if (EnvironmentUtils.isRelease()) {
            appConfig.getLatestBoolean("oath_privacy_show_updated_label", true)
        } else {
            true
        }
    }

    /**
     * Enabled for debug or dogfood builds, never from config.
     */
    @JvmStatic
    val isEnableStetho: Boolean
        get() = EnvironmentUtils.isDebug || EnvironmentUtils.isDogfood

    @JvmStatic
    fun isEnablePrivacy(): Boolean {
        return if (EnvironmentUtils.isRelease()) appConfig.getLatestBoolean(
            "oath_privacy_dashboard_enable", true
        ) else true
    }

    @JvmStatic
    fun isEnableNotSell(): Boolean {
        // Unlike the other flags, the release fallback here is false, so a missing key leaves the
        // link hidden in release builds.
        return if (!EnvironmentUtils.isRelease()) true else appConfig.getLatestBoolean(
            "oath_privacy_do_not_sell_link_enable", false
        )
    }

    @JvmStatic
    fun isEnableAccountTraps(): Boolean {
        return if (EnvironmentUtils.isRelease()) appConfig.getLatestBoolean(
            "enableAccountTraps", true
        ) else true
    }

    @JvmStatic
    fun isEnableBlockEU(): Boolean {
        return if (EnvironmentUtils.isRelease()) appConfig.getLatestBoolean("ec_app_block_eu_enable", true) else true
    }
}
