/*
 * Builds search hints only for plain search conditions, returning the condition's hint text with
 * HTML decoded by StringUtils. Any other condition type yields null.
 */
package com.yahoo.mobile.client.android.monocle.view

import com.yahoo.mobile.client.android.monocle.uimodel.MNCConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.util.StringUtils

internal object MNCDefaultSearchHintFormatter : MNCSearchView.IMNCSearchViewHintFormatter {
    override fun formatHint(conditionData: MNCConditionData): String? {
        return if (conditionData is MNCSearchConditionData) {
            StringUtils.decodeHtmlText(conditionData.hintText)
        } else {
            null
        }
    }
}
