package com.yahoo.mobile.client.android.monocle.model.uther

/**
 * 相關關鍵字
 *
 */

public data class UtherRelatedSearch(
        var term:String? = null
)
