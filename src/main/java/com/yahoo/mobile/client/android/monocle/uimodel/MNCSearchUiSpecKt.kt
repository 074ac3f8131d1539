/*
 * Supplies defaults for MNCSearchUiSpec: the seller like-button style, plus three show flags read
 * from MNCConfigManager or the app properties.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

import com.yahoo.mobile.client.android.monocle.MonocleEnvironment
import com.yahoo.mobile.client.android.monocle.manager.MNCConfigManager

/**
 * 非提供 [MNCLikeButtonStyle] 時，才使用這個收藏按鈕的預設版本
 */
val MNCSearchUiSpec.likeButtonStyleForSeller: MNCLikeButtonStyle?
    get() = customLikeButtonStyle
            ?: MonocleEnvironment.config.likeButtonStyleProvider?.createLikeButtonStyle(MNCLikeTarget.Seller)

/**
 * Reads the config manager singleton on each call, so the result follows its current setting.
 */
internal fun getDefaultShowSmartCollection(): Boolean {
    return MNCConfigManager.getInstance().isEnableSmartCollection
}

internal fun getDefaultShowSimilarProduct(): Boolean {
    return MonocleEnvironment.config.appProperty.isShowSimilarProducts
}

internal fun getDefaultShowFilterBarPromoButton(): Boolean {
    return MNCConfigManager.getInstance().isEnableFilterBarPromoButton
}
