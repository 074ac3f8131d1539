package com.yahoo.mobile.client.android.monocle.view.listener

import android.view.ViewStub
import android.widget.Button
import com.yahoo.mobile.client.android.monocle.model.MNCSearchResult
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

/**
 * searchResult may be null, so shouldDisplay has to decide from conditionData alone in that case.
 */
interface IMNCPromoButtonDelegate {
    fun inflate(viewStub: ViewStub): Button
    fun shouldDisplay(conditionData: MNCSearchConditionData, searchResult: MNCSearchResult?): Boolean
    fun applyState(button: Button, conditionData: MNCSearchConditionData)

    /**
     * The implementer can opt to process the click event, but do not act upon it.
     * Actual action is expected to be handled by the caller.
     */
    fun onClick(button: Button, conditionData: MNCSearchConditionData)
}
