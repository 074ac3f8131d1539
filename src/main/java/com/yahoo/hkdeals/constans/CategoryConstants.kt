/*
 * Holds the restaurant category's fixed identifiers, display name and icon addresses. The category
 * ID is chosen once per process from the build type and a stored search-environment setting.
 */
package com.yahoo.hkdeals.constans

import com.yahoo.hkdeals.R
import com.yahoo.hkdeals.app.SharedPrefManager
import com.yahoo.hkdeals.utils.EnvironmentUtils
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCUtherHostEnv

class CategoryConstants {

    companion object {
        const val RESTAURANT_PARENT_ID = "19011156"
        /**
         * Computed on first read and then cached. A release build, or a stored environment of
         * Production, gives the first ID. Any other stored environment in a non-release build
         * gives the second. With nothing stored, the Production default applies.
         */
        val RESTAURANT_CATEGORY_ID by lazy { // restaurant
            // valueOf throws if the stored text matches no enum constant.
            val mobileServiceEnv = SharedPrefManager.getString("search_environment", MNCUtherHostEnv.Production.name).let { MNCUtherHostEnv.valueOf(it) }
            if (EnvironmentUtils.isRelease() || mobileServiceEnv == MNCUtherHostEnv.Production) {
                "36694241"
            } else {
                "8268040"
            }
        }
        const val RESTAURANT_CATEGORY_LEVEL = "2" // restaurant level
        /**
         * Evaluated once, when the companion object is first initialized.
         */
        val RESTAURANT_NAME = string(R.string.category_restaurant)
        const val RESTAURANT_DEFAULT_ICON_URL = "https://s.yimg.com/zq/hkshopping/hkdeals/restaurant.png"
        const val RESTAURANT_HIGHLIGHT_ICON_URL = "https://s.yimg.com/zq/hkshopping/hkdeals/restaurant2.png"
    }
}
