package com.yahoo.mobile.client.android.monocle.uimodel

/**
 * What a search box holds: the keyword and the hint shown while it is empty.
 */
abstract class MNCConditionData {
    abstract var keyword: String?

    abstract val hintText: String?

    public abstract fun clone(): MNCConditionData
}
