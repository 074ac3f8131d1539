package com.yahoo.hkdeals.utils

import com.yahoo.hkdeals.BuildConfig

/**
 * Build environment of this app, read from its BuildConfig: the build type names release, dogfood
 * or debug.
 */
object EnvironmentUtils {

    @JvmStatic
    val isDebug: Boolean
        get() = BuildConfig.DEBUG || BuildConfig.BUILD_TYPE == "debug"

    @JvmStatic
    val isDogfood: Boolean
        get() = BuildConfig.BUILD_TYPE == "dogfood"

    @JvmStatic
    fun isRelease(): Boolean = BuildConfig.BUILD_TYPE == "release"

    @JvmStatic
    fun isNotRelease(): Boolean = !isRelease()

    @JvmStatic
    fun isNotDebug(): Boolean = !isDebug
}
