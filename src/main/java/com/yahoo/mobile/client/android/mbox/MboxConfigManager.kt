package com.yahoo.mobile.client.android.mbox

/**
 * Build-flavor flags that compare fixed strings, so isRelease is always true and isDebug and
 * isDogfood are always false. Only isFunctionalTest varies: it reads the functionalTest system
 * property.
 */
object MboxConfigManager {
    val isDebug: Boolean
        get() = "release" == "debug"

    val isDogfood: Boolean
        get() = "release" == "dogfood"

    val isFunctionalTest: Boolean
        get() = "true" == System.getProperty("functionalTest")

    val isRelease: Boolean
        get() = "release" == "release"
}
